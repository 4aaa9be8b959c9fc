/*
 * Screen where the user enters old, new and confirmed passwords and submits them to
 * ChangePasswordPresenter. onCreate builds the presenter, registers it as a lifecycle observer,
 * then init wires the views with RxBinding streams that end at ON_DESTROY. Text from the three
 * fields feeds a combined validity check that toggles the confirm button, and either the button or
 * the keyboard's Done action on the confirm field submits. The presenter reports back through
 * showError, showPasswordTip and change, and change closes the screen.
 */
package com.accenture.main.presentation.view.activity;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.ChangePasswordPresenter;
import com.accenture.main.presentation.view.ChangePasswordView;
import com.jakewharton.rxbinding4.widget.RxTextView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {
    private static final String TAG = "ChangePasswordActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private ChangePasswordPresenter changePasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The presenter must exist before init runs, since the validity stream and the submit
        // handlers call into it.
        changePasswordPresenter = new ChangePasswordPresenter(this, provider);
        getLifecycle().addObserver(changePasswordPresenter);
        init();
    }

    private void init() {
        View returnButton = findViewById(R.id.iv_cp_return);
        addDisposable(RxViewEx.clicks(returnButton).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> finish()));

        // Each field's text is relayed into a subject so the validity check can combine the three;
        // a PublishSubject keeps no earlier value for later subscribers.
        PublishSubject<String> oldObservable = PublishSubject.create();
        EditText oldPwdEdit = findViewById(R.id.et_cp_old);
        addDisposable(RxTextView.textChanges(oldPwdEdit)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(editable -> {oldObservable.onNext(editable.toString());}));

        PublishSubject<String> newObservable = PublishSubject.create();
        EditText newPwdEdit = findViewById(R.id.et_cp_new);
        addDisposable(RxTextView.textChanges(newPwdEdit)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(editable -> {newObservable.onNext(editable.toString());}));

        PublishSubject<String> confirmObservable = PublishSubject.create();
        EditText confirmPwdEdit = findViewById(R.id.et_cp_confirm);
        addDisposable(RxTextView.textChanges(confirmPwdEdit)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(editable -> {confirmObservable.onNext(editable.toString());}));

        addDisposable(RxTextView.editorActionEvents(confirmPwdEdit)
            .compose(provider.bindUntilEvent(ON_DESTROY)).subscribe(textViewEditorActionEvent -> {
                KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
                int actionId = textViewEditorActionEvent.getActionId();
                LogUtils.d(TAG, "init confirmPwd: keyEvent=" + keyEvent + ", actionId=" + actionId);
                // Only the Done action submits; it does not consult the validity stream that
                // controls the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(oldPwdEdit, newPwdEdit, confirmPwdEdit);
                }
        }));

        // combineLatest emits only after every one of the three subjects has emitted once, then
        // reruns isValidPassword on each later change with the latest three texts.
        Observable<Boolean> isValidObservable =
                Observable.combineLatest(oldObservable, newObservable, confirmObservable,
                        (c1, c2, c3) -> {
                    return changePasswordPresenter.isValidPassword(c1, c2, c3);
                });

        Button button = findViewById(R.id.btn_mp_confirm);
        addDisposable(RxViewEx.clicks(button).compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(ignore -> {
                    login(oldPwdEdit, newPwdEdit, confirmPwdEdit);
                }));

        // Until the first combined value arrives, the button keeps the enabled state from the
        // layout.
        addDisposable(isValidObservable.compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(button::setEnabled));
    }

    /**
     * Reads the current text of all three fields at submit time and passes it to modifyPassword;
     * nothing is sent if the presenter is null.
     */
    private void login(EditText oldPwdEdit, EditText newPwdEdit, EditText confirmPwdEdit) {
        if (null != changePasswordPresenter) {
            changePasswordPresenter.modifyPassword(oldPwdEdit.getText().toString(),
                    newPwdEdit.getText().toString(), confirmPwdEdit.getText().toString());
        }
    }

    //---------------------------------------override-------------------------------------------
    @Override
    public Context context() {
        // Hands out the application context, not this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void showPasswordTip(String msg) {
        LogUtils.d(TAG, "showPasswordTip() called with: tip = [" + msg + "]");
        // TextUtils.isEmpty treats null and empty alike, so neither shows a toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        showToastMessage(msg);
    }

    @Override
    public void change(boolean isChanged) {
        LogUtils.d(TAG, "change() called with: isSuccess = [" + isChanged + "]");
        // The screen closes whether or not the change succeeded; isChanged is only logged.
        finish();
    }
}
