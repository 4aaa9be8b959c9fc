/*
 * Implements LoginApi's six account calls (login, logout, forgotten password, password change,
 * password replacement and token check) as cold RxJava Observables that each POST to a fixed
 * endpoint built from BaseUrl.API_BASE_URL. Every public method follows the same path on
 * subscription: it serializes the request with Gson, sends it through ApiConnection.post, parses
 * the reply string with the same Gson into the matching response type, then emits it once and
 * completes. A failure anywhere in that chain ends the stream with a NetworkConnectionException
 * instead of a value. Calls share nothing but the static endpoint strings and log tag.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.ForgetPasswordRequest;
import com.accenture.common.domain.entiry.request.LoginOutRequest;
import com.accenture.common.domain.entiry.request.LoginRequest;
import com.accenture.common.domain.entiry.request.ModifyPasswordRequest;
import com.accenture.common.domain.entiry.request.ReplacePasswordRequest;
import com.accenture.common.domain.entiry.request.VerifyTokenRequest;
import com.accenture.common.domain.entiry.response.ForgetPasswordResponse;
import com.accenture.common.domain.entiry.response.LoginOutResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.ModifyPasswordResponse;
import com.accenture.common.domain.entiry.response.ReplacePasswordResponse;
import com.accenture.common.domain.entiry.response.VerifyTokenResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

/**
 * Has no instance fields, and each subscription builds its own Gson, so separate calls do not
 * share mutable state.
 */
public class LoginApiImpl implements LoginApi {

    private static final String TAG = "LoginApiImpl";

    static {
        // Runs once when the class loads, so the setting for this tag is in place before any
        // LogUtils.d call below.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Endpoint URLs are concatenated once, at class initialisation, from BaseUrl.API_BASE_URL, so
     * changing that base moves all six endpoints together.
     */
    public static final String LOGIN_URL = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/login";

    public static final String LOGOUT_URL = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/logOut";

    public static final String FORGET_PWD = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/forgetPassword";

    public static final String MODIFY_PWD = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/modifyPassword";

    public static final String REPLACE_PWD = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/replacePassword";

    public static final String VERIFY_TOKEN = BaseUrl.API_BASE_URL + "/dcm-audit/app/user/token/check";

    @Override
    public Observable<LoginResponse> login(LoginRequest request) {
        // Observable.create defers the work: nothing is sent until subscription, and each new
        // subscriber triggers a fresh request. The network call runs synchronously on the
        // subscribing thread, so the caller picks the thread with subscribeOn.
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "login: request=" + request);
                Gson gson = new Gson();
                // Gson turns the request's fields into the JSON body, and the same instance later
                // parses the reply.
                String json = gson.toJson(request);
                LogUtils.d(TAG, "login: json=" + json);
                String response = loginFromApi(json);
                LogUtils.d(TAG, "login: response=" + response);
                // The reply text is parsed straight into LoginResponse and its fields are not
                // checked here, so a failure code sent by the server still reaches the subscriber
                // through onNext.
                LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
                LogUtils.d(TAG, "login: loginResponse=" + loginResponse);
                emitter.onNext(loginResponse);
                emitter.onComplete();
            } catch (Exception e) {
                // Any exception, including one from Gson parsing, is caught here. Only its cause
                // is passed on, so an exception without a cause yields a
                // NetworkConnectionException whose cause is null.
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String loginFromApi(String data) throws IOException {
        // Login is the only call in this class that passes null as the token argument; every other
        // call forwards the token its caller supplied.
        return ApiConnection.post(LOGIN_URL, data, null);
    }

    @Override
    public Observable<LoginOutResponse> logout(LoginOutRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "logout: request=" + request);
                Gson gson = new Gson();
                String data = gson.toJson(request);
                LogUtils.d(TAG, "logout: json=" + data);
                // The token travels as a separate argument to ApiConnection.post, not inside the
                // JSON body.
                String response = logoutFromApi(data, token);
                LogUtils.d(TAG, "logout: response=" + response);
                LoginOutResponse loginResponse = gson.fromJson(response, LoginOutResponse.class);
                LogUtils.d(TAG, "logout: loginResponse=" + loginResponse);
                emitter.onNext(loginResponse);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String logoutFromApi(String data, String token) throws IOException {
        return ApiConnection.post(LOGOUT_URL, data, token);
    }

    @Override
    public Observable<ForgetPasswordResponse> forgetPassword(ForgetPasswordRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "forgetPassword: request=" + request);
                Gson gson = new Gson();
                String data = gson.toJson(request);
                LogUtils.d(TAG, "forgetPassword: json=" + data);
                String responseStr = forgetPasswordFromApi(data, token);
                LogUtils.d(TAG, "forgetPassword: responseStr=" + responseStr);
                ForgetPasswordResponse response = gson.fromJson(responseStr, ForgetPasswordResponse.class);
                LogUtils.d(TAG, "forgetPassword: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                // Unlike login and logout, the password and token calls print the stack trace
                // before wrapping the cause.
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String forgetPasswordFromApi(String data, String token) throws IOException {
        return ApiConnection.post(FORGET_PWD, data, token);
    }

    @Override
    public Observable<ModifyPasswordResponse> modifyPassword(ModifyPasswordRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "modifyPassword: request=" + request);
                Gson gson = new Gson();
                String data = gson.toJson(request);
                LogUtils.d(TAG, "modifyPassword: json=" + data);
                String responseStr = modifyPasswordFromApi(data, token);
                LogUtils.d(TAG, "modifyPassword: responseStr=" + responseStr);
                ModifyPasswordResponse response = gson.fromJson(responseStr, ModifyPasswordResponse.class);
                LogUtils.d(TAG, "modifyPassword: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String modifyPasswordFromApi(String data, String token) throws IOException {
        return ApiConnection.post(MODIFY_PWD, data, token);
    }

    @Override
    public Observable<ReplacePasswordResponse> replacePassword(ReplacePasswordRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "replacePassword: request=" + request);
                Gson gson = new Gson();
                String data = gson.toJson(request);
                LogUtils.d(TAG, "replacePassword: json=" + data);
                String responseStr = replacePasswordFromApi(data, token);
                LogUtils.d(TAG, "replacePassword: responseStr=" + responseStr);
                ReplacePasswordResponse response = gson.fromJson(responseStr, ReplacePasswordResponse.class);
                LogUtils.d(TAG, "replacePassword: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

    private String replacePasswordFromApi(String data, String token) throws IOException {
        return ApiConnection.post(REPLACE_PWD, data, token);
    }

    @Override
    public Observable<VerifyTokenResponse> verifyToken(VerifyTokenRequest request, String token) {
        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "verifyToken: request=" + request);
                Gson gson = new Gson();
                String data = gson.toJson(request);
                // Calls ApiConnection.post directly rather than through a private helper, and does
                // not log the outgoing JSON.
                String responseStr = ApiConnection.post(VERIFY_TOKEN, data, token);
                LogUtils.d(TAG, "verifyToken: responseStr=" + responseStr);
                VerifyTokenResponse response = gson.fromJson(responseStr, VerifyTokenResponse.class);
                LogUtils.d(TAG, "verifyToken: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }

}
