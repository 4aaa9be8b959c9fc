/*
 * Produces the Observable for the final-status query. The request and token wrapped in Params are
 * forwarded unchanged to ReportApi.getFinalStatus.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 获取最终状态
 */
public class GetStatusUseCase extends UseCase<GetFinalStatusResponse, GetStatusUseCase.Params> {

    private ReportApi api;

    public GetStatusUseCase() {
        // The API is created here rather than injected, so the only constructor takes no arguments
        // and the API cannot be swapped from outside.
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<GetFinalStatusResponse> buildUseCaseObservable(Params params) {
        return api.getFinalStatus(params.request, params.token);
    }

    public static final class Params {
        private GetFinalStatusRequest request;
        private String token;

        /**
         * The constructor is private, so forStatus is the only way to build Params, and both
         * values are fixed once it returns.
         */
        private Params(GetFinalStatusRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forStatus(GetFinalStatusRequest request, String token) {
            return new Params(request, token);
        }
    }
}
