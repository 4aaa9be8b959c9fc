/*
 * Asks a MsgApi for the message red-point state by passing a RedPointRequest and token. It returns
 * the Observable of RedPointResponse directly. Params bundles the two values and can be created
 * only through forRedPoint.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.MsgApi;
import com.accenture.common.data.net.MsgApiImpl;
import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.RedPointResponse;

import io.reactivex.rxjava3.core.Observable;

public class GetMsgRedPointUseCase extends UseCase<RedPointResponse, GetMsgRedPointUseCase.Params> {

    private MsgApi msgApi;

    /**
     * Each instance owns a new MsgApiImpl.
     */
    public GetMsgRedPointUseCase() {
        this.msgApi = new MsgApiImpl();
    }

    @Override
    Observable<RedPointResponse> buildUseCaseObservable(Params params) {
        return msgApi.getRedPoint(params.request,params.token);
    }

    public static final class Params {
        private RedPointRequest request;
        private String token;

        private Params(RedPointRequest request, String token) {
            this.request = request;
            this.token = token;
        }

        /**
         * Arguments are stored unchecked.
         */
        public static Params forRedPoint(RedPointRequest request, String token) {
            return new Params(request, token);
        }
    }
}
