/*
 * Replaces the password by passing a ReplacePasswordRequest and token to LoginApi.replacePassword.
 * Callers build Params through forReplace.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.entiry.request.ReplacePasswordRequest;
import com.accenture.common.domain.entiry.response.ReplacePasswordResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 更换密码
 */
public class ReplacePasswordUseCase extends UseCase<ReplacePasswordResponse, ReplacePasswordUseCase.Params> {

    private LoginApi api;

    public ReplacePasswordUseCase() {
        // Creates its own LoginApiImpl for each instance.
        this.api = new LoginApiImpl();
    }

    @Override
    Observable<ReplacePasswordResponse> buildUseCaseObservable(Params params) {
        // The request and token are passed through untouched. Checks on the new password are left
        // to the request and the API.
        return api.replacePassword(params.request, params.token);
    }

    public static final class Params {
        private ReplacePasswordRequest request;
        private String token;

        /**
         * The constructor is private, so forReplace is the only entry point for building Params.
         */
        private Params(ReplacePasswordRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forReplace(ReplacePasswordRequest request, String token) {
            return new Params(request, token);
        }
    }
}
