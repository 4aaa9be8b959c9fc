package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MsgPageRequest;
import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.MsgPageUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.view.MsgView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * Loads one list of messages filtered by the type set through setType.
 */
public class MsgPresenter extends Presenter {
    private static final String TAG = "MsgPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private MsgView msgView;
    /**
     * Defaults to 0 until setType is called, and that 0 is sent as the message type.
     */
    private int type;

    public MsgPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    public void setMsgView(MsgView msgView) {
        this.msgView = msgView;
    }

    public void setType(int type){
        this.type = type;
    }

    public void getPageInfo() {
        MsgPageRequest request = new MsgPageRequest();
        request.setDealerId((String) CacheUtils.getInstance().get("dealerId"));
        // Requests a single page of up to 200 messages, with no paging beyond the first page.
        request.setPageSize(200);
        request.setPageNo(1);
        request.setMessageType(type);
        String token = (String) CacheUtils.getInstance().get("token");
        MsgPageUseCase.Params params = MsgPageUseCase.Params.forPage(request, token);
        new MsgPageUseCase().execute(new PageObserver(), params);
    }

    final class PageObserver extends DefaultObserver<MsgPageResponse> {
        @Override
        public void onNext(MsgPageResponse response) {
            LogUtils.d(TAG, "PageObserver onNext() called with: response = [" + response + "]");
            if (null == msgView)
                return;
            if (response.isOk()) {
                MsgPageResponse.Body body = response.getBody();
                if (null == body)
                    return;
                // The data list is passed on as received, without a null check, so the view must
                // handle a missing list.
                msgView.renderAppMessageInfos(body.getData());
            } else
                msgView.showError(response.getMsg());
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "PageObserver onError: exception=" + exception);
        }
    }
}
