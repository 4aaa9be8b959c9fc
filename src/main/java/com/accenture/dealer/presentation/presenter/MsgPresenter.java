/*
 * Loads one page of messages of a single type for the dealer whose id is held in the shared cache,
 * and renders it. setType has to be called before getPageInfo, because the type field is read when
 * the request is built and is 0 until then. PageObserver drops the response when no view is
 * attached. On success with a non-null body it passes the body's data to renderAppMessageInfos.
 * Any other failed response sends the server message to showError.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MsgPageRequest;
import com.accenture.common.domain.entiry.response.MsgPageResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.MsgPageUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MsgView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * 消息Presenter
 */
public class MsgPresenter extends Presenter {

    private static final String TAG = "MsgPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private MsgView msgView;
    /**
     * Message type sent with each page request; it stays 0 until setType is called.
     */
    private int type;

    /**
     * 通过依赖注入设置view
     *
     * @param msgView
     */
    public void setMsgView(MsgView msgView) {
        this.msgView = msgView;
    }

    /**
     * 设置消息类型
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取消息列表
     */
    public void getPageInfo() {
        MsgPageRequest request = new MsgPageRequest();
        // Dealer id and token both come from the shared cache when the request is built, so they
        // must be stored there first.
        request.setDealerId((String) CacheUtils.getInstance().get("dealerId"));
        // Only page 1 of size 200 is ever requested, so at most the first 200 messages the server
        // returns for the type are shown.
        request.setPageSize(200);
        request.setPageNo(1);
        request.setMessageType(type);
        String token = (String) CacheUtils.getInstance().get("token");
        MsgPageUseCase.Params params = MsgPageUseCase.Params.forPage(request, token);
        new MsgPageUseCase().execute(new PageObserver(), params);
    }

    public MsgPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    final class PageObserver extends DefaultObserver<MsgPageResponse> {

        @Override
        public void onNext(MsgPageResponse msgPageResponse) {
            LogUtils.d(TAG, "PageObserver onNext() called with: response = [" + msgPageResponse + "]");
            if (msgView == null) {
                return;
            }
            if (msgPageResponse.isOk()) {
                MsgPageResponse.Body body = msgPageResponse.getBody();
                if (body == null) {
                    return;
                }
                // The data is handed over as returned, without copying or filtering; a null data
                // list reaches the view as null.
                msgView.renderAppMessageInfos(body.getData());
            } else {
                msgView.showError(msgPageResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "PageObserver onError: exception=" + exception);
        }
    }
}
