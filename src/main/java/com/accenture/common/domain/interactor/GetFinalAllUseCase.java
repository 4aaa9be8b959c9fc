/*
 * Forwards a FinalAllRequest and its token to ReportApi.getFinalAll and returns the Observable of
 * FinalAllResponse as-is. Params is built only through forFinal, because its constructor is
 * private.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.FinalAllRequest;
import com.accenture.common.domain.entiry.response.FinalAllResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetFinalAllUseCase extends UseCase<FinalAllResponse, GetFinalAllUseCase.Params> {
    private ReportApi api;

    /**
     * Each instance creates its own ReportApiImpl.
     */
    public GetFinalAllUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<FinalAllResponse> buildUseCaseObservable(Params params) {
        return api.getFinalAll(params.request,params.token);
    }

    public static final class Params {
        private FinalAllRequest request;
        private String token;

        private Params(FinalAllRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * No validation: a null request or token is passed straight through.
         */
        public static Params forFinal(FinalAllRequest request, String token) {
            return new Params(request,token);
        }
    }
}
