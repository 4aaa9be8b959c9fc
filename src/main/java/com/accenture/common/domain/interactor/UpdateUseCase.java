/*
 * Checks for an update through an injected UpdateApi as a UseCase, using the UpdateRequest itself
 * as the parameter and the executors supplied to the constructor.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.UpdateApi;
import com.accenture.common.domain.entiry.request.UpdateRequest;
import com.accenture.common.domain.entiry.response.UpdateResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

public class UpdateUseCase extends UseCase<UpdateResponse, UpdateRequest> {

    private UpdateApi updateApi;

    public UpdateUseCase(UpdateApi updateApi, ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread){
        super(threadExecutor,postExecutionThread);
        this.updateApi = updateApi;
    }

    @Override
    Observable<UpdateResponse> buildUseCaseObservable(UpdateRequest request) {
        // Both checks throw a NullPointerException on null inside execute, before any
        // subscription, so the caller sees the failure rather than the observer.
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(updateApi);
        return updateApi.checkUpdate(request);
    }
}
