/*
 * Triggers a save of vehicle detail through SyncDataApiImpl as a UseCase that emits a
 * SubmitReportResponse. Params from forRellySave hold the report id, a PbCallback and the token,
 * and buildUseCaseObservable hands all three to reallysaveVehicleDetail.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SyncDataApiImpl;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.presentation.model.PbCallback;

import io.reactivex.rxjava3.core.Observable;

public class SyncAllUseCase extends UseCase<SubmitReportResponse, SyncAllUseCase.Params> {

    /**
     * Typed as the concrete SyncDataApiImpl rather than an interface and created in the
     * constructor, so it cannot be replaced from outside.
     */
    private SyncDataApiImpl syncAllApi;

    public SyncAllUseCase(){
        syncAllApi = new SyncDataApiImpl();
    }

    @Override
    Observable<SubmitReportResponse> buildUseCaseObservable(Params params) {
        return syncAllApi.reallysaveVehicleDetail(params.report_id, params.cb, params.token);
    }

    public final static class Params {

        private String report_id;
        private String token;
        private PbCallback cb;

        private Params(String report_id, PbCallback _cb, String token) {
            this.report_id = report_id;
            this.token = token;
            cb = _cb;
        }

        public static Params forRellySave(String report_id, PbCallback _cb, String token) {
            return new Params(report_id, _cb, token);
        }
    }

}
