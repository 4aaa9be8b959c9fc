/*
 * Builds the RxJava Observable that fetches the RFID list by passing a request and token through
 * SafeBoxApi. Callers pack both into Params with forRfidList, and the UseCase base works with the
 * returned stream.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.GetRfidListRequest;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 获取 RFID 列表用例类
 */
public class GetRfidListUseCase extends UseCase<GetRfidListResponse, GetRfidListUseCase.Params> {

    private SafeBoxApi api;
    
    public GetRfidListUseCase() {
        // Each use case instance creates its own SafeBoxApiImpl, so no API object is shared
        // between instances.
        this.api = new SafeBoxApiImpl();
    }

    @Override
    Observable<GetRfidListResponse> buildUseCaseObservable(Params params) {
        // Nothing is checked here. A null params throws NullPointerException on field access,
        // while a null request or token is handed to the API as is.
        return api.getRfidList(params.request, params.token);
    }

    public static final class Params {
        private GetRfidListRequest request;
        private String token;

        private Params(GetRfidListRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forRfidList(GetRfidListRequest request, String token) {
            return new Params(request, token);
        }
    }
}
