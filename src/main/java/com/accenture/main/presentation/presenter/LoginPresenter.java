/*
 * Signs a user in and records the session for later requests. login clears the relogin flag,
 * caches the account, encrypts the password and runs the presenter's single LoginUseCase. On
 * success LoginObserver rebuilds the in-memory cache, persists the user as JSON and the token in
 * SharedPreferences, sets the global operator id and sends the view home. A 206 response also
 * stores the session but is passed to showError. The use case is disposed in destroy.
 */
package com.accenture.main.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.LoginRequest;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.LoginUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.CipherUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.R;
import com.accenture.main.presentation.view.LoginView;
import com.google.gson.Gson;
import com.trello.rxlifecycle4.LifecycleProvider;

public class LoginPresenter extends Presenter {
    private static final String TAG = "LoginPresenter";

    static{
        LogUtils.setDebug(TAG, false);
    }

    /**
     * A single use case is shared by every login call from this presenter and released in destroy.
     */
    private final LoginUseCase loginUseCase =
            new LoginUseCase(new LoginApiImpl(), JobExecutor.getInstance(), UIThread.getInstance());
    private final LoginView loginView;

    public LoginPresenter(LoginView loginView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.loginView = loginView;
    }

    public void login(String account, String password, String registrationID, String deviceName) {
        // Resets the global relogin flag before each new attempt.
        BaseResponse.setNeedRelogin(false);
        // The account is cached before the request so that updateCache can carry it across its
        // clear().
        CacheUtils.getInstance().put("account", account);
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setRegistrationID(registrationID);
        request.setDeviceName(deviceName);
        try {
            password = CipherUtils.encrypt(password);
        } catch (Exception ignored) {
        }

        request.setPassword(password);
        loginUseCase.execute(new LoginObserver(), request);
    }

    /**
     * Checks only that both values are non-empty; a string of spaces counts as valid.
     */
    public boolean isValidLogin(String account, String password) {
        return !(TextUtils.isEmpty(account) || TextUtils.isEmpty(password));
    }

    /**
     * Navigation is left to the view, and the call does nothing when there is no view.
     */
    public void forgetPassword(){
        if (loginView!=null)
            loginView.forgetPassword();
    }

    final class LoginObserver extends DefaultObserver<LoginResponse> {
        @Override
        public void onNext(LoginResponse response) {
            if (response.isOk()) {
                updateCache(response);
                // Sets the global Curroperater_ID to the signed-in user's dealer id after the
                // cache is updated and before navigation.
                Constants.Curroperater_ID = response.getBody().getUser().getDealerId();
                loginView.goHome();
            } else {
                // 206: the password must be changed; the session data is still kept
                if (206 == response.getCode()) {
                    updateCache(response);
                }
                loginView.showError(response.getCode(), response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Network and other failures reach the view as code 0 with the network_error2 string
            // from the application context.
            loginView.showError(0, ContextUtils.getInstance().getContext().getString(R.string.network_error2));
        }

        /**
         * The in-memory cache is cleared first, so keys other than account, user, dealerId and token
         * from a previous session are lost.
         */
        private void updateCache(LoginResponse response) {
            LoginResponse.Body body = response.getBody();
            // With no body, nothing is cleared or written, so the previous session's cache stays
            // in place.
            if (body == null) return;

            CacheUtils cacheUtils = CacheUtils.getInstance();
            // The account is read before clear() and put back afterwards, so it survives the
            // reset.
            Object account = cacheUtils.get("account");
            cacheUtils.clear();
            cacheUtils.put("account", account);

            LoginResponse.Body.User user = body.getUser();
            cacheUtils.put("user", user);
            // dealerId is stored as null when the response has no user.
            cacheUtils.put("dealerId", user != null ? user.getDealerId() : null);
            cacheUtils.put("token", body.getToken());
            Gson gson = new Gson();
            String userData = gson.toJson(user);
            // These sp_user and sp_token entries are what ProfilePresenter blanks on logout.
            SharedPreferencesUtil
                    .getInstance(ContextUtils.getInstance().getContext())
                    .putSP("sp_user", userData);
            SharedPreferencesUtil
                    .getInstance(ContextUtils.getInstance().getContext())
                    .putSP("sp_token", body.getToken());
        }
    }

    /**
     * Disposes the shared login use case after the base Presenter cleanup.
     */
    @Override
    protected void destroy() {
        super.destroy();
        loginUseCase.dispose();
    }
}
