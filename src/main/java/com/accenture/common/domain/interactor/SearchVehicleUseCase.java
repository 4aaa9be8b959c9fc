/*
 * Runs a vehicle search as a UseCase: callers build Params with forSearch and pass them to the
 * inherited execute, and buildUseCaseObservable forwards the request and token to a ReportApiImpl
 * that this instance creates.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.VehicleSearchRequest;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;

import io.reactivex.rxjava3.core.Observable;

public class SearchVehicleUseCase extends UseCase<VehicleSearchResponse, SearchVehicleUseCase.Params> {

    private ReportApi api;

    /**
     * Calls the base no-argument constructor, so work runs on JobExecutor.getInstance() and
     * results are delivered on the UIThread.getInstance() scheduler.
     */
    public SearchVehicleUseCase(){
        api = new ReportApiImpl();
    }

    @Override
    Observable<VehicleSearchResponse> buildUseCaseObservable(Params params) {
        return api.searchVehicle(params.request,params.token);
    }

    public final static class Params {

        private VehicleSearchRequest request;
        private String token;

        private Params(VehicleSearchRequest request,String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forSearch(VehicleSearchRequest request,String token) {
            return new Params(request,token);
        }
    }

}
