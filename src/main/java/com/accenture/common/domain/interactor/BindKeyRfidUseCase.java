/*
 * Forwards a key RFID binding request and its token to a SafeBoxApi and returns the resulting
 * Observable of BindKeyRfidResponse. The enclosing class reads the private Params fields directly,
 * which Java permits for nested classes, so Params needs no getters.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.BindKeyRfidRequest;
import com.accenture.common.domain.entiry.response.BindKeyRfidResponse;

import io.reactivex.rxjava3.core.Observable;

public class BindKeyRfidUseCase extends UseCase<BindKeyRfidResponse, BindKeyRfidUseCase.Params> {

    private SafeBoxApi api;

    /**
     * A fresh SafeBoxApiImpl is created for each use case instance.
     */
    public BindKeyRfidUseCase() {
        this.api = new SafeBoxApiImpl();
    }

    @Override
    Observable<BindKeyRfidResponse> buildUseCaseObservable(Params params) {
        return api.bindKeyRfid(params.request,params.token);
    }

    public static final class Params {
        private BindKeyRfidRequest request;
        private String token;

        private Params(BindKeyRfidRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forBindKeyRfid(BindKeyRfidRequest request, String token) {
            return new Params(request, token);
        }
    }
}
