/*
 * Sends a report through ReportApi as a UseCase: forSubmitReport wraps the request and token in
 * Params, and buildUseCaseObservable passes them to submitReport on a ReportApiImpl this instance
 * creates.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;

import io.reactivex.rxjava3.core.Observable;

public class SubmitReportUseCase extends UseCase<SubmitReportResponse, SubmitReportUseCase.Params> {

    private ReportApi api;

    /**
     * Uses the base no-argument constructor, so it takes the executors from
     * JobExecutor.getInstance() and UIThread.getInstance() rather than injected ones.
     */
    public SubmitReportUseCase(){
        api = new ReportApiImpl();
    }

    @Override
    Observable<SubmitReportResponse> buildUseCaseObservable(Params params) {
        return api.submitReport(params.request,params.token);
    }

    public final static class Params {

        private SubmitReportRequest request;
        private String token;

        private Params(SubmitReportRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forSubmitReport(SubmitReportRequest request, String token) {
            return new Params(request, token);
        }
    }

}
