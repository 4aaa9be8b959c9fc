/*
 * Marks messages as read by passing a MsgReadRequest and token to MsgApi.readMsg. Callers build
 * Params with forRead.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.MsgApi;
import com.accenture.common.data.net.MsgApiImpl;
import com.accenture.common.domain.entiry.request.MsgReadRequest;
import com.accenture.common.domain.entiry.response.MsgReadResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 读消息用例类
 */
public class MsgReadUseCase extends UseCase<MsgReadResponse, MsgReadUseCase.Params> {

    private MsgApi msgApi;

    public MsgReadUseCase() {
        // A new MsgApiImpl is created for each instance, separate from the one MsgPageUseCase
        // creates.
        this.msgApi = new MsgApiImpl();
    }

    @Override
    Observable<MsgReadResponse> buildUseCaseObservable(Params params) {
        // Params is read without checks, so a null params throws NullPointerException, and null
        // fields reach the API unchanged.
        return msgApi.readMsg(params.request, params.token);
    }

    public static final class Params {
        private MsgReadRequest request;
        private String token;

        private Params(MsgReadRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forRead(MsgReadRequest request, String token) {
            return new Params(request, token);
        }
    }
}
