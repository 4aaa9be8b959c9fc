/*
 * Requests one page of messages by sending a MsgPageRequest and token to MsgApi.getPage. Params
 * holds both and is built only through forPage.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.MsgApi;
import com.accenture.common.data.net.MsgApiImpl;
import com.accenture.common.domain.entiry.request.MsgPageRequest;
import com.accenture.common.domain.entiry.response.MsgPageResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 消息分页用例类
 */
public class MsgPageUseCase extends UseCase<MsgPageResponse, MsgPageUseCase.Params> {

    private MsgApi msgApi;

    public MsgPageUseCase() {
        // Each instance creates its own MsgApiImpl.
        this.msgApi = new MsgApiImpl();
    }

    @Override
    Observable<MsgPageResponse> buildUseCaseObservable(Params params) {
        // The Observable is returned exactly as MsgApi produces it, with no retries, delays or
        // mapping added here.
        return msgApi.getPage(params.request, params.token);
    }

    public static final class Params {
        private MsgPageRequest request;
        private String token;

        private Params(MsgPageRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        public static Params forPage(MsgPageRequest request, String token) {
            return new Params(request, token);
        }
    }
}
