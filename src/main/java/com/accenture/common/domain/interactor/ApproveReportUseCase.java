/*
 * Turns an approval request and its token into an Observable of ApproveReportResponse by handing
 * both to a ReportApi. Params packs the two values so the generic UseCase base class can carry
 * them as one argument.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.ApproveReportRequest;
import com.accenture.common.domain.entiry.response.ApproveReportResponse;

import io.reactivex.rxjava3.core.Observable;

public class ApproveReportUseCase extends UseCase<ApproveReportResponse, ApproveReportUseCase.Params> {

    private ReportApi api;

    /**
     * Each instance creates its own ReportApiImpl rather than receiving one from outside.
     */
    public ApproveReportUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<ApproveReportResponse> buildUseCaseObservable(Params params) {
        // A null params throws NullPointerException here, when the Observable is built.
        return api.approveReport(params.request,params.token);
    }

    public static final class Params {
        private ApproveReportRequest request;
        private String token;

        private Params(ApproveReportRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forApproval(ApproveReportRequest request, String token) {
            return new Params(request,token);
        }
    }
}
