/*
 * Validates a current, new and confirmation password and then submits the change to the server.
 * isValidPassword runs its checks in a fixed order and stops at the first failure. Only three
 * failures show a tip on the view: a new password equal to the current one, a confirmation that
 * differs, and a weak password; every other failure returns false without a tip. modifyPassword
 * does no validation of its own, so callers run isValidPassword first. It encrypts the three
 * values, adds the cached user id and token, and runs ModifyPasswordUseCase, whose observer
 * reports the result back to the view.
 */
package com.accenture.main.presentation.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ModifyPasswordRequest;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.ModifyPasswordResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ModifyPasswordUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.CipherUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.PasswordUtils;
import com.accenture.main.R;
import com.accenture.main.presentation.view.ChangePasswordView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * The presenter holds its view for its whole lifetime and passes the lifecycle provider to the
 * base Presenter.
 */
public class ChangePasswordPresenter extends Presenter{
    private static final String TAG = "ChangePasswordPresenter";

    static{
        // Runs once when the class loads, so debug logging for this tag is on before any instance
        // logs.
        LogUtils.setDebug(TAG,true);
    }

    private final ChangePasswordView changePasswordView;

    public ChangePasswordPresenter(ChangePasswordView changePasswordView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.changePasswordView = changePasswordView;
    }

    /**
     * Example: current "abc12345", new "abcd1234", confirm "abcd12345" passes the same-password
     * check but stops at the length comparison (8 vs 9) and returns false with no tip shown.
     */
    public boolean isValidPassword(String curPwd, String pwd, String confirmPwd) {
        LogUtils.d(TAG, "isValidPassword() called");
        // Without a view there is no context for the tip strings and nowhere to show them, so the
        // check fails early.
        if (changePasswordView == null){
            return false;
        }
        if (TextUtils.isEmpty(curPwd) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            return false;
        }

        Context context = changePasswordView.context();
        // Runs before the length checks, so a new password equal to the current one gets the
        // "same" tip even when it is too short.
        if (TextUtils.equals(curPwd, pwd)){
            String error_same = context.getString(R.string.modify_error_same);
            changePasswordView.showPasswordTip(error_same);
            return false;
        }
        if (isIllegalLength(pwd)){
            return false;
        }
        if (isIllegalLength(confirmPwd)){
            return false;
        }
        // A length mismatch returns false silently, so only equal-length passwords that differ
        // reach the modify_error_diff tip.
        if ( pwd.length() != confirmPwd.length()){
            return false;
        }
        if (!TextUtils.equals(pwd, confirmPwd)){
            String error_diff = context.getString(R.string.modify_error_diff);
            changePasswordView.showPasswordTip(error_diff);
            return false;
        }

        // The strength rules live in PasswordUtils.check, and they are applied only after both
        // values have passed the length and equality checks.
        if (!PasswordUtils.check(pwd)){
            String error_security = context.getString(R.string.modify_error_security);
            changePasswordView.showPasswordTip(error_security);
            return false;
        }

        return true;
    }

    /**
     * Allowed lengths run from 8 to 16 inclusive: 7 characters is illegal and 16 is legal.
     */
    private boolean isIllegalLength(String pwd){
        return TextUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 16;
    }

    /**
     * All three values are encrypted separately, and each failure is only logged.
     */
    public void modifyPassword(String curPwd,String pwd, String confirmPwd){
        LogUtils.d(TAG, "modifyPassword() called");
        ModifyPasswordRequest modifyPasswordRequest = new ModifyPasswordRequest();

        try {
            curPwd = CipherUtils.encrypt(curPwd);
            LogUtils.d(TAG, "modifyPassword: oldPwd encrypted");
        }catch (Exception e){
            LogUtils.d(TAG, "modifyPassword: encrypt e=" + e);
        }
        modifyPasswordRequest.setOldPassword(curPwd);

        try {
            pwd = CipherUtils.encrypt(pwd);
            LogUtils.d(TAG, "modifyPassword: newPwd encrypted");
        }catch (Exception e){
            LogUtils.d(TAG, "modifyPassword: encrypt e=" + e);
        }
        modifyPasswordRequest.setNewPassword(pwd);

        try {
            confirmPwd = CipherUtils.encrypt(confirmPwd);
            LogUtils.d(TAG, "modifyPassword: confirmPwd encrypted");
        }catch (Exception e){
            LogUtils.d(TAG, "modifyPassword: encrypt e=" + e);
        }
        modifyPasswordRequest.setConfirmPassword(confirmPwd);

        // The user id is set only when the cached "user" is a LoginResponse.Body.User, as
        // LoginPresenter stores it; otherwise the request goes out without one.
        Object value = CacheUtils.getInstance().get("user");
        if (value instanceof LoginResponse.Body.User){
            LoginResponse.Body.User user = (LoginResponse.Body.User)value;
            modifyPasswordRequest.setUserId(user.getUserId());
        }

        value = CacheUtils.getInstance().get("token");
        // A missing or non-string token becomes an empty string rather than null.
        String token = value instanceof String ? (String)value : "";

        ModifyPasswordUseCase.Params params = ModifyPasswordUseCase.Params.forModify(modifyPasswordRequest,token);
        ModifyPasswordUseCase useCase = new ModifyPasswordUseCase();
        // A new use case is created on each call, and this presenter keeps no reference that it
        // could dispose later.
        useCase.execute(new ModifyPasswordObserver(), params);
    }

    /**
     * A successful response calls change(true) and any other response passes the server message to
     * showError; onError only logs after the base handling.
     */
    final class ModifyPasswordObserver extends DefaultObserver<ModifyPasswordResponse> {
        @Override
        public void onNext(ModifyPasswordResponse response) {
            LogUtils.d(TAG, "onNext() called with: response = ["+response+"]");
            if (changePasswordView==null) return;
            if (response.isOk()){
                changePasswordView.change(true);
            }
            else {
                changePasswordView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "onError: exception="+e);
        }
    }
}
