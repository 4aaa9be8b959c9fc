/*
 * Passes a GetFenceRequest and token to ReportApi.getFence and returns the Observable of
 * GetFenceResponse with no extra operators.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.response.GetFenceResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetFenceUseCase extends UseCase<GetFenceResponse, GetFenceUseCase.Params> {

    private ReportApi api;

    /**
     * Each use case builds its own ReportApiImpl. There is no constructor that takes executors
     * here, so only UseCase's no-argument constructor is used.
     */
    public GetFenceUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<GetFenceResponse> buildUseCaseObservable(Params params) {
        return api.getFence(params.request,params.token);
    }

    public static final class Params {
        private GetFenceRequest request;
        private String token;

        private Params(GetFenceRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Stores both values unchecked; a null request reaches the API call as-is.
         */
        public static Params forFence(GetFenceRequest request, String token) {
            return new Params(request, token);
        }
    }
}
