/*
 * Sends a document RFID binding request, with its token, through a SafeBoxApi and exposes the
 * reply as an Observable of BindDocRfidResponse. Callers can build the argument only through
 * Params.forBindDocRfid, since the Params constructor is private.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.BindDocRfidRequest;
import com.accenture.common.domain.entiry.response.BindDocRfidResponse;

import io.reactivex.rxjava3.core.Observable;

public class BindDocRfidUseCase extends UseCase<BindDocRfidResponse, BindDocRfidUseCase.Params> {

    private SafeBoxApi api;

    public BindDocRfidUseCase() {
        this.api = new SafeBoxApiImpl();
    }

    @Override
    Observable<BindDocRfidResponse> buildUseCaseObservable(Params params) {
        return api.bindDocRfid(params.request,params.token);
    }

    public static final class Params {
        private BindDocRfidRequest request;
        private String token;

        private Params(BindDocRfidRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * No null checks: a null request or token is stored as-is and reaches the SafeBoxApi call
         * unchanged.
         */
        public static Params forBindDocRfid(BindDocRfidRequest request, String token) {
            return new Params(request, token);
        }
    }
}
