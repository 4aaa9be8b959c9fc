/*
 * Password-change screen: two fields feed a combined validity check that enables the confirm
 * button, and a click passes both values to ModifyPasswordPresenter. modifyPwd sets RESULT_OK or
 * RESULT_CANCELED and closes the screen, which LoginActivity reads for its modify-password
 * request. Errors and non-empty password tips are shown as toasts.
 */
package com.accenture.main.presentation.view.activity;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.ModifyPasswordPresenter;
import com.accenture.main.presentation.view.ModifyPasswordView;
import com.jakewharton.rxbinding4.widget.RxTextView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class ModifyPasswordActivity extends BaseActivity implements ModifyPasswordView{

    private static final String TAG = "ModifyPasswordActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private ModifyPasswordPresenter modifyPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        modifyPasswordPresenter = new ModifyPasswordPresenter(this, provider);
        getLifecycle().addObserver(modifyPasswordPresenter);

        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_mp_return))
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(o -> finish()));

        // A PublishSubject does not replay, and textChanges emits the initial empty text before
        // combineLatest subscribes, so that value is lost. OK emits nothing until both fields have
        // changed at least once, and until then the confirm button keeps its layout state.
        PublishSubject<String> newPwdSubject = PublishSubject.create();
        EditText etNewPwd = findViewById(R.id.et_mp_new);
        addDisposable(RxTextView.textChanges(etNewPwd)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(name -> newPwdSubject.onNext(name.toString())));

        PublishSubject<String> confirmPwdSubject = PublishSubject.create();
        EditText etConfirmPwd = findViewById(R.id.et_mp_confirm);
        addDisposable(RxTextView.textChanges(etConfirmPwd)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(pwd -> confirmPwdSubject.onNext(pwd.toString())));

        Observable<Boolean> OK = Observable.combineLatest(newPwdSubject, confirmPwdSubject, modifyPasswordPresenter::isValidPassword);
        Button btnConfirm = findViewById(R.id.btn_mp_confirm);
        // A click sends the text both fields hold at that moment, even if OK has not emitted yet.
        addDisposable(RxViewEx.clicks(btnConfirm)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(any -> {
                    if (modifyPasswordPresenter != null) {
                        modifyPasswordPresenter.modifyPassword(etNewPwd.getText().toString(), etConfirmPwd.getText().toString());
                    }
                }));
        addDisposable(OK
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(btnConfirm::setEnabled));
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showPasswordTip(String tip) {
        LogUtils.d(TAG, "showPasswordTip() called with: tip = [" + tip + "]");
        // An empty or null tip is ignored, so no blank toast appears.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        showToastMessage(tip);
    }

    @Override
    public void modifyPwd(boolean success) {
        // LoginActivity shows a success dialog for RESULT_OK on this request and only logs any
        // other result.
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
