/*
 * Queries vehicle status through ReportApi as a UseCase. forPolling wraps the request and token in
 * Params, and buildUseCaseObservable hands both to a ReportApiImpl owned by this instance.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.SelectStatusRequest;
import com.accenture.common.domain.entiry.response.SelectStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public class SelectStatusUseCase extends UseCase<SelectStatusResponse, SelectStatusUseCase.Params> {

    private ReportApi api;

    public SelectStatusUseCase(){
        api = new ReportApiImpl();
    }

    @Override
    Observable<SelectStatusResponse> buildUseCaseObservable(Params params) {
        // A null Params throws here, inside execute and before any subscription, so the error
        // reaches the caller rather than the observer.
        return api.selectVehicleStatus(params.request,params.token);
    }

    public final static class Params {

        private SelectStatusRequest request;
        private String token;

        private Params(SelectStatusRequest request,String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forPolling(SelectStatusRequest request,String token) {
            return new Params(request,token);
        }
    }

}
