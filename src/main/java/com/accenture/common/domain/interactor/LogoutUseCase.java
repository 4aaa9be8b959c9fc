/*
 * Logs out by sending a LoginOutRequest and token through LoginApi.logout. Callers build Params
 * with forLogout.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.entiry.request.LoginOutRequest;
import com.accenture.common.domain.entiry.response.LoginOutResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 退出登录用例类
 */
public class LogoutUseCase extends UseCase<LoginOutResponse, LogoutUseCase.Params> {

    private LoginApi api;
    
    public LogoutUseCase() {
        // Unlike LoginUseCase, nothing is injected. The LoginApiImpl is created here, so the API
        // cannot be replaced through the constructor.
        this.api = new LoginApiImpl();
    }

    @Override
    Observable<LoginOutResponse> buildUseCaseObservable(Params params) {
        // Request and token pass through untouched, and a null params throws NullPointerException.
        return api.logout(params.request, params.token);
    }

    public static final class Params {
        private LoginOutRequest request;
        private String token;

        private Params(LoginOutRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forLogout(LoginOutRequest request, String token) {
            return new Params(request, token);
        }
    }
}
