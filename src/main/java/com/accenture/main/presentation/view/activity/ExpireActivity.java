/*
 * Screen that takes an account and an email address and asks ExpirePresenter to send mail for
 * them. The send button is enabled only while both fields hold text, and a back view closes the
 * screen. When the presenter reports the outcome through sendMail, the screen finishes and returns
 * RESULT_OK or RESULT_CANCELED to its caller.
 */
package com.accenture.main.presentation.view.activity;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.ExpirePresenter;
import com.accenture.main.presentation.view.ExpireView;
import com.jakewharton.rxbinding4.widget.RxTextView;

public class ExpireActivity extends BaseActivity implements ExpireView {
    private static final String TAG = "ExpireActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Kept as fields so the click handler and both text watchers read the live text.
     */
    private EditText account;
    private EditText mEmail;
    private ExpirePresenter expirePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);
        account = findViewById(R.id.et_account);
        mEmail = findViewById(R.id.et_email);
        expirePresenter = new ExpirePresenter(this, provider);
        getLifecycle().addObserver(expirePresenter);
        init();
    }

    private void init() {
        View backView = findViewById(R.id.iv_fp_return);
        addDisposable(RxViewEx.clicks(backView).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> finish()));
        Button button = findViewById(R.id.btn_send);
        addDisposable(RxViewEx.clicks(button).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> {
                    if (null != expirePresenter) {
                        expirePresenter.sendMail(account.getText().toString(),
                                mEmail.getText().toString());
                    }
                }));
        // Each watcher ignores the emitted text and rereads both fields, so an edit to either one
        // rechecks the pair; textChanges also emits the initial text on subscribe, which sets the
        // starting state, e.g. disabled while a field starts empty.
        addDisposable(RxTextView.textChanges(account)
                .compose(provider.bindUntilEvent(ON_DESTROY)).subscribe(x -> {
                    button.setEnabled(!account.getText().toString().isEmpty()
                            && !mEmail.getText().toString().isEmpty());
        }));
        addDisposable(RxTextView.textChanges(mEmail)
                .compose(provider.bindUntilEvent(ON_DESTROY)).subscribe(x -> {
                    button.setEnabled(!account.getText().toString().isEmpty()
                            && !mEmail.getText().toString().isEmpty());
        }));
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void sendMail(boolean isSuccess) {
        // The result code lets the launching activity tell a sent mail from a failure.
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
