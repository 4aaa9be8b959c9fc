/*
 * Screen that takes an account and an email address and asks ForgetPwdPresenter to recover the
 * password. The find button is enabled only while both fields hold text; pressing it checks
 * connectivity first, sends the request, and hides the keyboard. The presenter's answer arrives
 * through findPwd, which finishes the screen with RESULT_OK or RESULT_CANCELED for the caller.
 */
package com.accenture.main.presentation.view.activity;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.ForgetPwdPresenter;
import com.accenture.main.presentation.view.ForgetPwdView;
import com.jakewharton.rxbinding4.widget.RxTextView;

public class ForgetPwdActivity extends BaseActivity implements ForgetPwdView {
    private static final String TAG = "ForgetPwdActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private ForgetPwdPresenter forgetPwdPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        forgetPwdPresenter = new ForgetPwdPresenter(this, provider);
        getLifecycle().addObserver(forgetPwdPresenter);
        init();
    }

    private void init() {
        EditText account = findViewById(R.id.et_account);
        EditText email = findViewById(R.id.et_email);
        Button button = findViewById(R.id.btn_find);

        View backView = findViewById(R.id.iv_fp_return);
        addDisposable(RxViewEx.clicks(backView).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> finish()));

        addDisposable(RxViewEx.clicks(button).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> {
                    // With no network, a dialog is shown and the handler returns early, so no
                    // request is sent and the keyboard stays open.
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        showNetworkErrorDialog();
                        return;
                    }
                    if (null != forgetPwdPresenter) {
                        forgetPwdPresenter.findPassword(account.getText().toString(), email.getText().toString());
                    }
                    // The keyboard is hidden after the request is handed off, using the account
                    // field's window token; HIDE_NOT_ALWAYS keeps it open if it was shown with
                    // SHOW_FORCED.
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getSystemService can return null, in which case the hide step is skipped.
                    if (null != inputMethodManager) {
                        inputMethodManager.hideSoftInputFromWindow(account.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }));

        // Both watchers reread both fields rather than using the emitted text; the first emission
        // on subscribe sets the starting enabled state.
        addDisposable(RxTextView.textChanges(account)
                .compose(provider.bindUntilEvent(ON_DESTROY)).subscribe(x -> {
                    button.setEnabled(
                            !account.getText().toString().isEmpty() && !email.getText().toString().isEmpty());
                }));
        addDisposable(RxTextView.textChanges(email)
                .compose(provider.bindUntilEvent(ON_DESTROY)).subscribe(x -> {
                    button.setEnabled(
                            !account.getText().toString().isEmpty() && !email.getText().toString().isEmpty());
                }));
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void findPwd(boolean isSuccess) {
        // The caller receives RESULT_OK on success and RESULT_CANCELED otherwise, and the screen
        // closes in either case.
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
