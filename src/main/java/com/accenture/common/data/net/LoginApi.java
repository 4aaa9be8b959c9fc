/*
 * Declares the account calls, each returning its parsed reply through an Observable: login,
 * logout, password modification and replacement, token verification and forgotten password. The
 * interface also extends BaseApi, which gives implementers access to the environment URLs.
 */
package com.accenture.common.data.net;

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

import io.reactivex.rxjava3.core.Observable;

/**
 * Interface that represents a User Api.
 */
public interface LoginApi extends BaseApi {
    /**
     * Login takes neither a token nor a name argument, unlike the other five calls.
     */
    Observable<LoginResponse> login(LoginRequest loginEntity);

    /**
     * The token travels as a separate argument here, not inside the request object.
     */
    Observable<LoginOutResponse> logout(LoginOutRequest loginEntity, String token);

    Observable<ModifyPasswordResponse> modifyPassword(ModifyPasswordRequest request, String token);

    Observable<ReplacePasswordResponse> replacePassword(ReplacePasswordRequest request, String token);

    Observable<VerifyTokenResponse> verifyToken(VerifyTokenRequest request, String token);

    /**
     * The second argument here is a name rather than a token.
     */
    Observable<ForgetPasswordResponse> forgetPassword(ForgetPasswordRequest request, String name);
}
