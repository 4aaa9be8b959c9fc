/*
 * Base for screens: supplies a lifecycle provider and a CompositeDisposable that subclasses use to
 * tie Rx subscriptions to the screen, disposed in onDestroy. It makes the status bar transparent
 * in onCreate, listens for network loss only between onResume and onPause to show an error dialog,
 * records itself as the current activity on resume, and shows toasts unless a relogin is pending.
 */
package com.accenture.auditor.presentation.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 基础类
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Emits this activity's lifecycle events; subclasses compose it with bindUntilEvent or
     * bindToLifecycle to end subscriptions.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    /**
     * Once disposed in onDestroy, anything added later is disposed immediately by
     * CompositeDisposable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read only by initStatusBar during onCreate, so setDark takes effect only if called before
     * that.
     */
    private boolean isDark = true;
    private BaseBottomDialog networkErrorDialog;

    /**
     * One instance, so the callback unregistered in onPause is the same one registered in
     * onResume.
     */
    private final NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps at most one registration and stops
        // loss callbacks while the screen is in the background.
        registerNetworkLost();
        Constants.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkLost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispose();
    }
    final
    class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        /**
         * 当网络断开时调用
         *
         * @param network 对应Network对象
         */
        @Override
        public void onLost(Network network) {
            LogUtils.d(TAG, "NetworkCallbackImpl onLost: ");
            super.onLost(network);
            // onLost runs on a ConnectivityManager thread, so the dialog is shown on the main
            // thread, and only when no other network is still connected. Each such loss creates a
            // new dialog.
            runOnUiThread(() -> {
                if (!NetworkUtils.isNetworkConnected(BaseActivity.this)) {
                    showNetworkErrorDialog();
                }
            });
        }
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    private void initStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Both branches draw content under the status bar; the light-status-bar flag in the
        // default case asks for dark status bar icons.
        if (isDark) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Drawing the system bar background with a transparent color, after the translucent flag
        // is cleared, leaves the content visible behind the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    protected void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(Disposable disposable) {
        // Throws NullPointerException on a null disposable instead of adding it.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String message) {
        // Nothing is shown while a relogin is pending, or for a null or empty message.
        if (BaseResponse.needRelogin()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The field keeps only the newest dialog, so closeNetworkErrorDialog dismisses just that one.
     */
    public void showNetworkErrorDialog() {
        networkErrorDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initNetworkErrorDialog)
                .setLayoutRes(R.layout.dialog_system_error)
                .setDimAmount(0.5f)
                .setTag("networkErrorDialog")
                .show();
    }

    void closeNetworkErrorDialog() {
        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
        }
    }

    /**
     * Fills the system error layout with the network image and message.
     */
    private void initNetworkErrorDialog(View v) {
        ImageView iv = v.findViewById(R.id.iv_system_error);
        iv.setImageDrawable(this.getDrawable(R.drawable.wifi));
        TextView tvGoBack = v.findViewById(R.id.tv_system_error);
        tvGoBack.setText(R.string.network_error);
    }

    /**
     * 注册网络监听器
     */
    private void registerNetworkLost() {
        LogUtils.d(TAG, "monitorNetworkLost: ");
        // A default request with no extra requirements; the callback's onLost fires for networks
        // matching it.
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null) {
            manager.registerNetworkCallback(request, networkCallback);
        }
    }

    /**
     * 取消注册网络监听器
     */
    private void unregisterNetworkLost() {
        LogUtils.d(TAG, "unmonitorNetworkLost: ");
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
    }

    static {
        // Enables debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }
}
