/*
 * Loads the report list by passing a ReportListRequest, an updatefromServer flag and a token to a
 * ReportApi, and returns the Observable of ReportListResponse unchanged. Unlike the other Params
 * types here, this one carries a third value. The flag is forwarded as-is, and its effect is
 * decided inside ReportApi.getReportList.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.response.ReportListResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetReportListUseCase extends UseCase<ReportListResponse, GetReportListUseCase.Params> {

    private ReportApi reportListApi;

    public GetReportListUseCase() {
        this.reportListApi = new ReportApiImpl();
    }

    @Override
    Observable<ReportListResponse> buildUseCaseObservable(Params params) {
        return reportListApi.getReportList(params.request,params.updatefromServer,params.token);
    }

    public static final class Params {
        private ReportListRequest request;
        private boolean updatefromServer;
        private String token;

        private Params(ReportListRequest request, boolean updatefromServer, String token) {
            this.request = request;
            this.updatefromServer = updatefromServer;
            this.token = token;
        }

        /**
         * The argument order is request, flag, token, the same order in which getReportList
         * receives them.
         */
        public static Params forGetReportList(ReportListRequest request, boolean updatefromServer, String token) {
            return new Params(request, updatefromServer, token);
        }
    }
}
