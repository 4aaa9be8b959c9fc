/*
 * Opens a cabinet from a scanned QR code by forwarding an OpenByQrRequest and token to
 * SafeBoxApi.openByQr. Params is built only through forOpenByQr.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.OpenByQrRequest;
import com.accenture.common.domain.entiry.response.OpenByQrResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 二维码开柜
 */
public class OpenByQrUseCase extends UseCase<OpenByQrResponse, OpenByQrUseCase.Params> {

    private SafeBoxApi safeBoxApi;

    public OpenByQrUseCase() {
        // Each instance creates its own SafeBoxApiImpl.
        safeBoxApi = new SafeBoxApiImpl();
    }

    @Override
    Observable<OpenByQrResponse> buildUseCaseObservable(Params params) {
        return safeBoxApi.openByQr(params.request, params.token);
    }

    public static final class Params {
        /**
         * These fields are final, so once forOpenByQr returns, this Params cannot be changed to
         * point at another request or token.
         */
        private final OpenByQrRequest request;
        private final String token;

        private Params(OpenByQrRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forOpenByQr(OpenByQrRequest request, String token) {
            return new Params(request, token);
        }
    }
}
