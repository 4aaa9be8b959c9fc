/*
 * Looks up document RFID details by handing a GetDocRfidDetailRequest and token to a SafeBoxApi,
 * and returns its Observable of GetDocRfidDetailResponse directly. Code outside cannot change
 * Params: its fields are private and set only by the private constructor behind forDocRfidDetail.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.GetDocRfidDetailRequest;
import com.accenture.common.domain.entiry.response.GetDocRfidDetailResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetDocRfidDetailUseCase extends UseCase<GetDocRfidDetailResponse, GetDocRfidDetailUseCase.Params> {

    private SafeBoxApi api;

    /**
     * A new SafeBoxApiImpl is made for each instance.
     */
    public GetDocRfidDetailUseCase() {
        this.api = new SafeBoxApiImpl();
    }

    @Override
    Observable<GetDocRfidDetailResponse> buildUseCaseObservable(Params params) {
        return api.getDocRfidDetail(params.request,params.token);
    }

    public static final class Params {
        private GetDocRfidDetailRequest request;
        private String token;

        private Params(GetDocRfidDetailRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forDocRfidDetail(GetDocRfidDetailRequest request, String token) {
            return new Params(request, token);
        }
    }
}
