/*
 * Base for the dealer activities. It supplies a lifecycle provider and a CompositeDisposable for
 * Rx subscriptions, makes the status bar transparent during onCreate, and offers a toast helper
 * and centred network error dialogs. While the activity is resumed, a ConnectivityManager callback
 * is registered, and when a network is lost with none still connected the network error dialog is
 * shown. Subclasses call setDark before super.onCreate to choose the status bar style, add
 * subscriptions through addDisposable, and have them all disposed in onDestroy.
 */
package com.accenture.dealer.presentation.view.activity;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.dealer.R;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 文件名：BaseActivity<br>
 * 描述：基础Activity<br>
 * 包含RxAndroid生命周期管理、应用内全局弹窗、网络异常回调。
 */

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    //提供者
    @NonNull
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);
    //disposable集合
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read only by initStatusBar during onCreate, so changing it later has no effect. True selects
     * the light status bar flag, which gives dark icons.
     */
    private boolean isDark = true;

    //网络状态监听
    private final NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();

    private BaseBottomDialog networkErrorDialog;

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //网络异常监听
        registerNetworkLost();

        Constants.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //注销网络异常监听
        unregisterNetworkLost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once disposed, the CompositeDisposable immediately disposes anything added to it later,
        // so late addDisposable calls do not leave subscriptions running.
        dispose();

        Constants.cloneDialog();
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    private void initStatusBar() {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Both branches let the layout draw under the status bar, which is made transparent below,
        // so the top of each screen's layout sits under the status bar.
        if (isDark) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(Color.TRANSPARENT);
    }

    protected void dispose() {
        // The guard makes repeated calls harmless.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(@NonNull Disposable disposable) {
        // A null subscription is rejected here instead of being added to the set.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String tip) {
        // Toasts are suppressed while a relogin is pending, and for null or empty text.
        if (BaseResponse.needRelogin()) {
            return;
        }

        if (TextUtils.isEmpty(tip)) {
            return;
        }

        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both dialog variants store themselves in networkErrorDialog under the same tag, so
     * closeNetworkErrorDialog dismisses whichever one was shown last.
     */
    public void showNetworkErrorDialog() {
        networkErrorDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initNetworkErrorDialog)
                .setLayoutRes(R.layout.dialog_system_error_dealer)
                .setDimAmount(0.5F)
                .setTag("networkErrorDialog")
                .show();
    }

    /**
     * The same dialog as showNetworkErrorDialog, but with its own layout and the network_error2
     * text.
     */
    public void showNetworkErrorDialog2() {
        networkErrorDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initNetworkErrorDialog2)
                .setLayoutRes(R.layout.dialog_system_error_dealer2)
                .setDimAmount(0.5F)
                .setTag("networkErrorDialog")
                .show();
    }
    private void initNetworkErrorDialog2(View view) {
        ImageView ivError = view.findViewById(R.id.iv_system_error);
        ivError.setImageDrawable(getDrawable(R.drawable.wifi));
        TextView tvError = view.findViewById(R.id.tv_system_error);
        tvError.setText(R.string.network_error2);
    }

    void closeNetworkErrorDialog() {
        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
        }
    }

    private void initNetworkErrorDialog(View view) {
        ImageView ivError = view.findViewById(R.id.iv_system_error);
        ivError.setImageDrawable(getDrawable(R.drawable.wifi));
        TextView tvError = view.findViewById(R.id.tv_system_error);
        tvError.setText(R.string.network_error);
    }

    //注册网络异常广播监听
    private void registerNetworkLost() {
        LogUtils.d(TAG, "monitorNetworkLost: ");
        // The request carries only the builder's default capabilities and no transport filter, so
        // the callback hears about networks of any transport.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Registration is skipped when the service is unavailable, and unregisterNetworkLost makes
        // the same check.
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }
    }

    //注销网络异常广播监听
    private void unregisterNetworkLost() {
        LogUtils.d(TAG, "unmonitorNetworkLost: ");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    //网络异常回调
    final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        @Override
        public void onLost(Network network) {
            LogUtils.d(TAG, "NetworkCallbackImpl onLost: ");
            super.onLost(network);
            // onLost arrives on a ConnectivityManager callback thread and fires once for each
            // network lost, so the dialog is shown on the main thread, and only when no other
            // network is still connected.
            runOnUiThread(() -> {
                if (!NetworkUtils.isNetworkConnected(BaseActivity.this)) {
                    showNetworkErrorDialog();
                }
            });
        }
    }
}
