/*
 * Verifies a token through an injected LoginApi as a UseCase; unlike the report use cases, the API
 * and both executors come in through the constructor. Callers build Params directly or with
 * forForget, and buildUseCaseObservable checks its inputs before calling verifyToken.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.domain.entiry.request.VerifyTokenRequest;
import com.accenture.common.domain.entiry.response.VerifyTokenResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

public class TokenUseCase extends UseCase<VerifyTokenResponse, TokenUseCase.Params> {

    private LoginApi loginApi;

    public TokenUseCase(LoginApi loginApi, ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread){
        super(threadExecutor,postExecutionThread);
        this.loginApi = loginApi;
    }

    @Override
    Observable<VerifyTokenResponse> buildUseCaseObservable(Params params) {
        // Fails fast with a NullPointerException if the request or the API is null; the token is
        // not checked and is passed on as given.
        Preconditions.checkNotNull(params.request);
        Preconditions.checkNotNull(loginApi);
        return loginApi.verifyToken(params.request,params.token);
    }

    public final static class Params {

        private VerifyTokenRequest request;
        private String token;

        public Params(VerifyTokenRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forForget(VerifyTokenRequest request, String token) {
            return new Params(request, token);
        }
    }

}
