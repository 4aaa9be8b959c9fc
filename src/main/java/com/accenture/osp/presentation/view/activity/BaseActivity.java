/*
 * Gives each screen of the app a shared base: a transparent status bar set up in onCreate, one
 * CompositeDisposable for Rx subscriptions that onDestroy releases, a toast helper, and a dialog
 * for lost connectivity. The network callback is registered in onResume and unregistered in
 * onPause, so the error dialog can only be raised while the activity is in the foreground.
 * onResume also records the activity through Constants.setCurrentActivity.
 */
package com.accenture.osp.presentation.view.activity;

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

import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.osp.R;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Lifecycle provider tied to this activity; subclasses end their streams with
     * provider.bindUntilEvent, and presenters receive it as well.
     */
    protected final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    /**
     * After onDestroy disposes this composite, CompositeDisposable disposes any disposable added
     * to it at once instead of keeping it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read only by initStatusBar during onCreate, so setDark changes the bar only if it is called
     * before that point.
     */
    private boolean isDark = true;

    private BaseBottomDialog networkErrorDialog;
    /**
     * One instance serves both register and unregister, because ConnectivityManager unregisters by
     * the same callback object.
     */
    private final NetworkCallbackImpl networkcallback = new BaseActivity.NetworkCallbackImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so each resume/pause pair registers the
        // callback once.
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
        // Ends every stream added through addDisposable; no further subscriptions run after this.
        dispose();
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    private void initStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (isDark) {
            // LIGHT_STATUS_BAR draws dark status icons for a light background; LAYOUT_FULLSCREEN
            // lets content extend under the bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

        // DRAWS_SYSTEM_BAR_BACKGROUNDS with the translucent flag cleared lets setStatusBarColor
        // apply, and the transparent colour shows the content laid out beneath the bar.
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

    protected void addDisposable(Disposable disposable) {
        // Fails fast on a null disposable rather than adding it.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    protected void showToastMessage(String msg) {
        // Toasts are suppressed while BaseResponse reports that a re-login is needed, and null or
        // empty messages are dropped.
        if (BaseResponse.needRelogin()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /******************
     * network error *
     ******************/
    public void showNetworkErrorDialog() {
        // Each call builds a new dialog and overwrites the field, so closeNetworkErrorDialog
        // dismisses only the most recently shown one.
        networkErrorDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initNetworkErrorDialog)
                .setLayoutRes(R.layout.dialog_system_error_osp)
                .setDimAmount(0.5f)
                .setTag("networkErrorDialog")
                .show();
    }

    void closeNetworkErrorDialog() {
        // The field stays null until showNetworkErrorDialog has run once.
        if (null != networkErrorDialog) {
            networkErrorDialog.dismiss();
        }
    }

    /**
     * Runs as the dialog's view listener, filling the icon and message of the shared system-error
     * layout.
     */
    private void initNetworkErrorDialog(View view) {
        ((ImageView) view.findViewById(R.id.iv_system_error)).setImageDrawable(getDrawable(R.drawable.wifi));
        ((TextView) view.findViewById(R.id.tv_system_error)).setText(R.string.network_error);
    }

    private void registerNetworkLost() {
        LogUtils.d(TAG, "monitorNetworkLost: ");
        // A default request matches any network, so onLost runs for each network that is lost.
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; registration is then skipped.
        if (cm != null) {
            cm.registerNetworkCallback(request, networkcallback);
        }
    }

    private void unregisterNetworkLost() {
        LogUtils.d(TAG, "unmonitorNetworkLost: ");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(networkcallback);
        }
    }

    /**
     * Inner (non-static) class so that onLost can reach the enclosing activity's runOnUiThread and
     * dialog.
     */
    final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        NetworkCallbackImpl() {
            super();
        }

        @Override
        public void onLost(Network network) {
            LogUtils.d(TAG, "NetworkCallbackImpl onLost: ");
            super.onLost(network);
            // onLost is delivered by ConnectivityManager on its own callback thread, so the
            // dialog is shown on the main thread, and only when no other network is still
            // connected.
            runOnUiThread(() -> {
                if (!NetworkUtils.isNetworkConnected(BaseActivity.this)) {
                    showNetworkErrorDialog();
                }
            });
        }
    }
}
