/*
 * Fetches vehicle detail through ReportApi and holds each result back half a second before
 * downstream sees it. Params bundles the request with its token.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 获取车辆详细用例类
 */
public class GetVehicleDetailUseCase extends UseCase<GetVehicleDetailResponse, GetVehicleDetailUseCase.Params> {

    private ReportApi api;

    public GetVehicleDetailUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<GetVehicleDetailResponse> buildUseCaseObservable(Params params) {
        // This delay overload shifts each onNext and onComplete by 500 ms on RxJava's computation
        // scheduler, while onError passes through at once. For example, a response arriving at 120
        // ms is emitted at about 620 ms.
        return api.getVehicleDetail(params.request, params.token).delay(500, TimeUnit.MILLISECONDS);
    }

    public static final class Params {
        private GetVehicleDetailRequest request;
        private String token;

        private Params(GetVehicleDetailRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forVehicleDetail(GetVehicleDetailRequest request, String token) {
            return new Params(request, token);
        }
    }
}
