/*
 * Sets a new password for the account cached at login, with no current password. isValidPassword
 * checks emptiness, the 8 to 16 length range and equal lengths silently, then shows a tip for a
 * mismatch or a weak password. On success it calls showPasswordTip(null). modifyPassword encrypts
 * both values, adds the cached account and token, and runs ReplacePasswordUseCase.
 * ReplacePasswordObserver reports modifyPwd(true) or the server message to the view.
 */
package com.accenture.main.presentation.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ReplacePasswordRequest;
import com.accenture.common.domain.entiry.response.ReplacePasswordResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ReplacePasswordUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.CipherUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.PasswordUtils;
import com.accenture.main.R;
import com.accenture.main.presentation.view.ModifyPasswordView;
import com.trello.rxlifecycle4.LifecycleProvider;

public class ModifyPasswordPresenter extends Presenter {
    private static final String TAG = "ModifyPasswordPresenter";

    static{
        // Debug logging for this tag is turned on when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    private final ModifyPasswordView modifyPasswordView;

    public ModifyPasswordPresenter(ModifyPasswordView modifyPasswordView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.modifyPasswordView = modifyPasswordView;
    }

    /**
     * Example: "abcd1234" against "abcd1235" passes the length checks (8 and 8), fails equality
     * and shows modify_error_diff; "abcd1234" against "abcd12345" returns false with no tip.
     */
    public boolean isValidPassword(String pwd, String confirmPwd) {
        LogUtils.d(TAG, "isValidPassword() called");
        if (modifyPasswordView == null){return false;}
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            return false;
        }

        if (isIllegalLength(pwd)){
            return false;
        }
        if (isIllegalLength(confirmPwd)){
            return false;
        }
        // Unequal lengths fail without a tip, so the mismatch tip only appears for equal-length
        // inputs.
        if (pwd.length() != confirmPwd.length()){
            return false;
        }
        // The context is fetched only after the checks that need no strings have passed.
        Context context = modifyPasswordView.context();
        if (!TextUtils.equals(pwd, confirmPwd)){
            String error_diff = context.getString(R.string.modify_error_diff);
            modifyPasswordView.showPasswordTip(error_diff);
            return false;
        }

        // The strength rules applied here are those of PasswordUtils.check.
        if (!PasswordUtils.check(pwd)){
            String error_security = context.getString(R.string.modify_error_security);
            modifyPasswordView.showPasswordTip(error_security);
            return false;
        }

        // Only the passing path calls showPasswordTip with null; every failing path that shows a
        // tip passes a message.
        modifyPasswordView.showPasswordTip(null);

        return true;
    }

    /**
     * True for empty strings and for lengths outside 8 to 16 inclusive.
     */
    private boolean isIllegalLength(String pwd){
        return TextUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 16;
    }

    public void modifyPassword(String pwd, String confirmPwd){
        LogUtils.d(TAG, "modifyPassword() called");
        ReplacePasswordRequest replacePasswordRequest = new ReplacePasswordRequest();

        // The account comes from the value LoginPresenter.login caches; if it is not a String, the
        // request has no account.
        Object value = CacheUtils.getInstance().get("account");
        LogUtils.d(TAG, "modifyPassword: account="+value);
        if (value instanceof String){
            replacePasswordRequest.setAccount((String)value);
        }

        try {
            // Each encryption failure is caught and logged on its own, so the confirmation is
            // still processed.
            pwd = CipherUtils.encrypt(pwd);
            LogUtils.d(TAG, "modifyPassword: password encrypted");
        }catch (Exception e){
            LogUtils.d(TAG, "modifyPassword: encrypt e="+e);
        }
        replacePasswordRequest.setNewPassword(pwd);

        try {
            confirmPwd = CipherUtils.encrypt(confirmPwd);
            LogUtils.d(TAG, "modifyPassword: password encrypted");
        }catch (Exception e){
            LogUtils.d(TAG, "modifyPassword: encrypt e="+e);
        }
        replacePasswordRequest.setConfirmPassword(confirmPwd);

        value = CacheUtils.getInstance().get("token");
        // A missing or non-string token becomes an empty string.
        String token = value instanceof String ? (String)value : "";

        ReplacePasswordUseCase.Params params = ReplacePasswordUseCase.Params.forReplace(replacePasswordRequest,token);
        ReplacePasswordUseCase useCase = new ReplacePasswordUseCase();
        // A new use case is created on each call.
        useCase.execute(new ReplacePasswordObserver(), params);
    }

    /**
     * A successful response calls modifyPwd(true) and any other response shows the server message;
     * failures are only logged after the base handling.
     */
    final class ReplacePasswordObserver extends DefaultObserver<ReplacePasswordResponse> {
        @Override
        public void onNext(ReplacePasswordResponse response) {
            LogUtils.d(TAG, "ReplacePasswordObserver onNext() called with: response = ["+response+"]");
            if (modifyPasswordView==null) return;
            if (response.isOk()){
                modifyPasswordView.modifyPwd(true);
            }
            else {
                modifyPasswordView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "ReplacePasswordObserver onError: exception"+e);
        }
    }
}
