/*
 * Commits an auditor-type choice by passing an AuditorTypeRequest and token to a ReportApi, which
 * yields an Observable of AuditorTypeResponse. It can be built with an explicit ThreadExecutor and
 * PostExecutionThread, which go to the UseCase superclass, or with no arguments, which uses
 * UseCase's own no-argument constructor.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.executor.PostExecutionThread;
import com.accenture.common.domain.executor.ThreadExecutor;

import io.reactivex.rxjava3.core.Observable;

public class CommitAuditorTypeUseCase extends UseCase<AuditorTypeResponse, CommitAuditorTypeUseCase.Params> {

    /**
     * A field initializer, so both constructors get a ReportApiImpl without repeating the
     * assignment.
     */
    private ReportApi auditorTypeApi = new ReportApiImpl();

    public CommitAuditorTypeUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread) {
        super(threadExecutor, postExecutionThread);
    }

    /**
     * Implicitly calls super(); the API field is still set by its initializer.
     */
    public CommitAuditorTypeUseCase() {
    }

    @Override
    Observable<AuditorTypeResponse> buildUseCaseObservable(Params params) {
        return auditorTypeApi.commitAuditorType(params.request,params.token);
    }

    public static final class Params {
        private AuditorTypeRequest request;
        private String token;

        private Params(AuditorTypeRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forAuditorType(AuditorTypeRequest request, String token) {
            return new Params(request,token);
        }
    }
}
