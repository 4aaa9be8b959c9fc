/*
 * Fetches the dealer list by forwarding a DealerListRequest and token to a ReportApi and returning
 * its Observable of DealerListResponse. The use case keeps no state between calls beyond the API
 * object its constructor creates.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.ReportApi;
import com.accenture.common.data.net.ReportApiImpl;
import com.accenture.common.domain.entiry.request.DealerListRequest;
import com.accenture.common.domain.entiry.response.DealerListResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetDealerListUseCase extends UseCase<DealerListResponse, GetDealerListUseCase.Params> {

    private ReportApi api;

    public GetDealerListUseCase() {
        this.api = new ReportApiImpl();
    }

    @Override
    Observable<DealerListResponse> buildUseCaseObservable(Params params) {
        return api.getDealerList(params.request,params.token);
    }

    public static final class Params {
        private DealerListRequest request;
        private String token;
        private Params(DealerListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Values are stored without checks; a null reaches the API call.
         */
        public static Params forGet(DealerListRequest request, String token) {
            return new Params(request,token);
        }
    }
}
