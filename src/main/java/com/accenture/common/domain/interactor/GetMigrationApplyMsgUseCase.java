/*
 * Retrieves migration application messages by passing a MigrationApplyMsgRequest and token to
 * ReportApi.getMigrationApplyMsg. It returns that Observable of MigrationApplyMsgResponse
 * unchanged. The arguments travel together in Params, whose only factory is forMigration.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.MigrationApplyMsgRequest;
import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetMigrationApplyMsgUseCase extends UseCase<MigrationApplyMsgResponse, GetMigrationApplyMsgUseCase.Params> {

    private ReportApi api;

    /**
     * Each instance builds its own ReportApiImpl.
     */
    public GetMigrationApplyMsgUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<MigrationApplyMsgResponse> buildUseCaseObservable(Params params) {
        return api.getMigrationApplyMsg(params.request,params.token);
    }

    public static final class Params {
        private MigrationApplyMsgRequest request;
        private String token;

        private Params(MigrationApplyMsgRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Neither value is checked, so a null reaches the API call.
         */
        public static Params forMigration(MigrationApplyMsgRequest request, String token) {
            return new Params(request, token);
        }
    }
}
