/*
 * Updates a final status through ReportApi as a UseCase: forUpdate wraps the request and token in
 * Params, and buildUseCaseObservable forwards them to updateFinalStatus on a ReportApiImpl held by
 * this instance.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.UpdateFinalStatusRequest;
import com.accenture.common.domain.entiry.response.UpdateFinalStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public class UpdateFinalStatusUseCase extends UseCase<UpdateFinalStatusResponse, UpdateFinalStatusUseCase.Params> {

    private ReportApi api;

    public UpdateFinalStatusUseCase(){
        api = new ReportApiImpl();
    }

    /**
     * Each execute call builds a fresh Observable from its Params, so one instance can run several
     * updates, all tracked in the base class's composite.
     */
    @Override
    Observable<UpdateFinalStatusResponse> buildUseCaseObservable(Params params) {
        return api.updateFinalStatus(params.request,params.token);
    }

    public final static class Params {

        private UpdateFinalStatusRequest request;
        private String token;

        private Params(UpdateFinalStatusRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forUpdate(UpdateFinalStatusRequest request, String token) {
            return new Params(request, token);
        }
    }

}
