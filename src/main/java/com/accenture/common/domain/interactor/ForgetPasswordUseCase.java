/*
 * Sends a forgotten-password request with its token through a LoginApi. It returns the Observable
 * of ForgetPasswordResponse unchanged, adding no filtering, retry or error mapping.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.entiry.request.ForgetPasswordRequest;
import com.accenture.common.domain.entiry.response.ForgetPasswordResponse;

import io.reactivex.rxjava3.core.Observable;

public class ForgetPasswordUseCase extends UseCase<ForgetPasswordResponse, ForgetPasswordUseCase.Params> {

    private LoginApi api;

    /**
     * Each instance owns a new LoginApiImpl.
     */
    public ForgetPasswordUseCase() {
        this.api = new LoginApiImpl();
    }

    @Override
    Observable<ForgetPasswordResponse> buildUseCaseObservable(Params params) {
        // A null params fails here with NullPointerException when the Observable is built.
        return api.forgetPassword(params.request,params.token);
    }

    public static final class Params {
        private ForgetPasswordRequest request;
        private String token;

        private Params(ForgetPasswordRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forForget(ForgetPasswordRequest request, String token) {
            return new Params(request, token);
        }
    }
}
