/*
 * Submits a migration request through ReportApi as a UseCase. Params from forSubmit carry the
 * request and token, which buildUseCaseObservable forwards to submitMigration on a per-instance
 * ReportApiImpl.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.SubmitMigrationRequest;
import com.accenture.common.domain.entiry.response.SubmitMigrationResponse;

import io.reactivex.rxjava3.core.Observable;

public class SubmitMigrationUseCase extends UseCase<SubmitMigrationResponse, SubmitMigrationUseCase.Params> {

    private ReportApi api;

    public SubmitMigrationUseCase(){
        api = new ReportApiImpl();
    }

    /**
     * Only builds the Observable; the base execute subscribes to it on the job executor and
     * delivers results on the post-execution scheduler.
     */
    @Override
    Observable<SubmitMigrationResponse> buildUseCaseObservable(Params params) {
        return api.submitMigration(params.request,params.token);
    }

    public final static class Params {

        private SubmitMigrationRequest request;
        private String token;

        private Params(SubmitMigrationRequest request,String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forSubmit(SubmitMigrationRequest request,String token) {
            return new Params(request,token);
        }
    }

}
