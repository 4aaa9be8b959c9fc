/*
 * Logs in by forwarding a LoginRequest to an injected LoginApi. This use case and ScanKeyUseCase
 * take their API, thread executor and post-execution thread from the caller, passing the latter
 * two to the UseCase base. No token is sent.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.domain.entiry.request.LoginRequest;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

/**
 * 登录用例类
 */
public class LoginUseCase extends UseCase<LoginResponse, LoginRequest> {

    private LoginApi loginApi;

    public LoginUseCase(LoginApi loginApi, ThreadExecutor threadExecutor,
                        PostExecutionThread postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.loginApi = loginApi;
    }

    @Override
    Observable<LoginResponse> buildUseCaseObservable(LoginRequest loginRequest) {
        // Both checks throw while the Observable is being built, so a null request, or an API left
        // null by the constructor, fails before LoginApi is reached.
        Preconditions.checkNotNull(loginRequest);
        Preconditions.checkNotNull(loginApi);
        return this.loginApi.login(loginRequest);
    }
}
