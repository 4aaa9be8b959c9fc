/*
 * Fetches key RFID details by handing a GetKeyRfidDetailRequest and token to a SafeBoxApi, and
 * returns its Observable of GetKeyRfidDetailResponse directly. Params is filled once by its
 * private constructor, and only this class reads its fields.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.GetKeyRfidDetailRequest;
import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetKeyRfidDetailUseCase extends UseCase<GetKeyRfidDetailResponse, GetKeyRfidDetailUseCase.Params> {

    private SafeBoxApi api;

    /**
     * A new SafeBoxApiImpl is created for every instance.
     */
    public GetKeyRfidDetailUseCase() {
        this.api = new SafeBoxApiImpl();
    }

    @Override
    Observable<GetKeyRfidDetailResponse> buildUseCaseObservable(Params params) {
        return api.getKeyRfidDetail(params.request,params.token);
    }

    public static final class Params {
        private GetKeyRfidDetailRequest request;
        private String token;

        private Params(GetKeyRfidDetailRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Stores the arguments without null checks.
         */
        public static Params forKeyRfidDetail(GetKeyRfidDetailRequest request, String token) {
            return new Params(request, token);
        }
    }
}
