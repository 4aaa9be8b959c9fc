/*
 * Wraps the vehicle amount query as an Observable. Params carries the request and token, and
 * buildUseCaseObservable passes both straight to ReportApi.getVehicleAmount.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GetVehicleAmountRequest;
import com.accenture.common.domain.entiry.response.GetVehicleAmountResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 获取车辆金额
 */
public class GetVehicleAmountUseCase extends UseCase<GetVehicleAmountResponse, GetVehicleAmountUseCase.Params> {

    private ReportApi api;

    public GetVehicleAmountUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<GetVehicleAmountResponse> buildUseCaseObservable(Params params) {
        // No validation happens here. A null params fails with NullPointerException, and null
        // fields go to the API unchanged.
        return api.getVehicleAmount(params.request, params.token);
    }

    public static final class Params {
        private GetVehicleAmountRequest request;
        private String token;

        private Params(GetVehicleAmountRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Because the constructor is private, callers must use this factory, which pairs one
         * request with the token that authorizes it.
         */
        public static Params forVehicleAmount(GetVehicleAmountRequest request, String token) {
            return new Params(request, token);
        }
    }
}
