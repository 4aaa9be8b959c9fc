/*
 * Saves vehicle details by sending a SaveVehicleDetailRequest and token through
 * ReportApi.saveVehicleDetail. Params is built only via forSave.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 保存车辆详细信息用例类
 */
public class SaveVehicleDetailUseCase extends UseCase<SaveVehicleDetailResponse, SaveVehicleDetailUseCase.Params> {

    private ReportApi api;

    public SaveVehicleDetailUseCase() {
        // Each instance creates its own ReportApiImpl.
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<SaveVehicleDetailResponse> buildUseCaseObservable(Params params) {
        // No validation is done here. A null params throws NullPointerException, and whatever the
        // request holds is sent as given.
        return api.saveVehicleDetail(params.request, params.token);
    }

    public static final class Params {
        private SaveVehicleDetailRequest request;
        private String token;

        private Params(SaveVehicleDetailRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * The factory pairs one save request with the token used to authorize it.
         */
        public static Params forSave(SaveVehicleDetailRequest request, String token) {
            return new Params(request, token);
        }
    }
}
