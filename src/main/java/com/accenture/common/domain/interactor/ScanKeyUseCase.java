/*
 * Sends a scanned key request through an injected ScanKeyApi. Unlike the Params-based use cases,
 * the token is not supplied by the caller but read from CacheUtils each time the Observable is
 * built.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ScanKeyApi;
import com.accenture.common.domain.entiry.request.ScanKeyRequest;
import com.accenture.common.domain.entiry.response.ScanKeyResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;
import com.accenture.common.presentation.util.CacheUtils;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

/**
 * 扫钥匙用例类
 */
public class ScanKeyUseCase extends UseCase<ScanKeyResponse, ScanKeyRequest> {

    private ScanKeyApi scanKeyApi;

    public ScanKeyUseCase(ScanKeyApi scanKeyApi, ThreadExecutor threadExecutor,
                          PostExecutionThread postExecutionThread) {
        super(threadExecutor, postExecutionThread);
        this.scanKeyApi = scanKeyApi;
    }

    @Override
    Observable<ScanKeyResponse> buildUseCaseObservable(ScanKeyRequest scanKeyRequest) {
        // Both checks throw before the token is read or the API is called.
        Preconditions.checkNotNull(scanKeyRequest);
        Preconditions.checkNotNull(scanKeyApi);
        // The token is fetched when the Observable is built, not when the use case is constructed,
        // so a token that changes later is picked up on the next build.
        String token = CacheUtils.getInstance().getToken();
        return this.scanKeyApi.scanKey(scanKeyRequest, token);
    }
}
