/*
 * Asks SafeBoxApi for the safe box door's open or closed state, sending a PollingDoorStatusRequest
 * and token. Params is built only through forPolling.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.PollingDoorStatusRequest;
import com.accenture.common.domain.entiry.response.PollingDoorStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 轮询安全柜开关门状态用例类
 */
public class PollingDoorStatusUseCase extends UseCase<PollingDoorStatusResponse, PollingDoorStatusUseCase.Params> {

    private SafeBoxApi safeBoxApi;

    public PollingDoorStatusUseCase() {
        // Each instance creates its own SafeBoxApiImpl.
        this.safeBoxApi = new SafeBoxApiImpl();
    }

    @Override
    Observable<PollingDoorStatusResponse> buildUseCaseObservable(Params params) {
        // No repeat or interval operator is added here, so the stream is whatever
        // pollingDoorStatus returns. Any repeated checking must come from how the caller
        // subscribes or from the API itself.
        return safeBoxApi.pollingDoorStatus(params.request, params.token);
    }

    public static final class Params {
        private PollingDoorStatusRequest request;
        private String token;

        private Params(PollingDoorStatusRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forPolling(PollingDoorStatusRequest request, String token) {
            return new Params(request, token);
        }
    }
}
