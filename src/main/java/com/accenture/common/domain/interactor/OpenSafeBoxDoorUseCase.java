/*
 * Opens a safe box door by sending an OpenSafeBoxDoorRequest and token through
 * SafeBoxApi.openDoor. Params bundles both and can only be built with forOpenDoor.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.SafeBoxApi;
import com.accenture.common.data.net.SafeBoxApiImpl;
import com.accenture.common.domain.entiry.request.OpenSafeBoxDoorRequest;
import com.accenture.common.domain.entiry.response.OpenSafeBoxDoorResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 安全柜开门用例类
 */
public class OpenSafeBoxDoorUseCase extends UseCase<OpenSafeBoxDoorResponse, OpenSafeBoxDoorUseCase.Params> {

    private SafeBoxApi safeBoxApi;

    public OpenSafeBoxDoorUseCase() {
        // The API is created here, so every instance of this use case has its own SafeBoxApiImpl.
        this.safeBoxApi = new SafeBoxApiImpl();
    }

    @Override
    Observable<OpenSafeBoxDoorResponse> buildUseCaseObservable(Params params) {
        // Nothing is validated before the call. A null params throws NullPointerException, and the
        // request goes out as given.
        return safeBoxApi.openDoor(params.request, params.token);
    }

    public static final class Params {
        private OpenSafeBoxDoorRequest request;
        private String token;

        private Params(OpenSafeBoxDoorRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forOpenDoor(OpenSafeBoxDoorRequest request, String token) {
            return new Params(request, token);
        }
    }
}
