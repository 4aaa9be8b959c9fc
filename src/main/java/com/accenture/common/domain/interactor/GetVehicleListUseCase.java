/*
 * Turns a vehicle list request and token into an Observable by forwarding both to
 * ReportApi.getVehicleList. Params can only be built through forVehicleList.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.VehicleListResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetVehicleListUseCase extends UseCase<VehicleListResponse,
        GetVehicleListUseCase.Params> {

    private ReportApi vehicleListApi;

    public GetVehicleListUseCase() {
        // A fresh ReportApiImpl is made for every instance of this use case.
        this.vehicleListApi = new ReportApiImpl();
    }


    @Override
    Observable<VehicleListResponse> buildUseCaseObservable(Params params) {
        // Neither value is validated here, so a null params throws NullPointerException on field
        // access.
        return vehicleListApi.getVehicleList(params.request, params.token);
    }

    public static final class Params {
        private  VehicleListRequest request;
        private  String token;

        private Params(VehicleListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forVehicleList(VehicleListRequest request, String token) {
            return new Params(request, token);
        }
    }

}
