/*
 * Changes the password by passing a ModifyPasswordRequest and token to LoginApi.modifyPassword.
 * Callers build Params through forModify, and the UseCase base consumes the returned Observable.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.LoginApi;
import com.accenture.common.data.net.LoginApiImpl;
import com.accenture.common.domain.entiry.request.ModifyPasswordRequest;
import com.accenture.common.domain.entiry.response.ModifyPasswordResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 修改密码
 */
public class ModifyPasswordUseCase extends UseCase<ModifyPasswordResponse, ModifyPasswordUseCase.Params> {

    private LoginApi api;

    public ModifyPasswordUseCase() {
        // The API is created per instance here, not injected.
        this.api = new LoginApiImpl();
    }

    @Override
    Observable<ModifyPasswordResponse> buildUseCaseObservable(Params params) {
        // No validation is done here, so what counts as a valid password change is left to the
        // request contents and the API.
        return api.modifyPassword(params.request, params.token);
    }

    public static final class Params {
        private ModifyPasswordRequest request;
        private String token;

        private Params(ModifyPasswordRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forModify(ModifyPasswordRequest request, String token) {
            return new Params(request, token);
        }
    }
}
