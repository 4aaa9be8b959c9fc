/*
 * Marks one message as read on the server and tells the detail view only about failures. readMsg
 * wraps the message id in a request, adds the cached token, and runs the use case with a
 * MsgReadObserver. A successful response produces no view call at all. The view comes from
 * setMsgDetailView and is checked for null on each response.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MsgReadRequest;
import com.accenture.common.domain.entiry.response.MsgReadResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.MsgReadUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MsgDetailView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * 消息详情presenter
 */
public class MsgDetailPresenter extends Presenter {

    private static final String TAG = "MsgDetailPresenter";
    /**
     * Null until setMsgDetailView; while it is null, a failed response is only logged.
     */
    private MsgDetailView msgDetailView;

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * 通过依赖注入设置view
     *
     * @param msgDetailView
     */
    public void setMsgDetailView(MsgDetailView msgDetailView) {
        this.msgDetailView = msgDetailView;
    }

    /**
     * 消息已读接口
     *
     * @param messageId
     */
    public void readMsg(String messageId) {
        MsgReadRequest request = new MsgReadRequest();
        // The id is passed through unchanged, with no null or empty check at this level.
        request.setId(messageId);
        String token = (String) CacheUtils.getInstance().get("token");
        MsgReadUseCase.Params params = MsgReadUseCase.Params.forRead(request, token);
        new MsgReadUseCase().execute(new MsgReadObserver(), params);
    }

    public MsgDetailPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    final class MsgReadObserver extends DefaultObserver<MsgReadResponse> {

        @Override
        public void onNext(MsgReadResponse msgReadResponse) {
            LogUtils.d(TAG, "MsgReadObserver onNext() called with: response = [" + msgReadResponse + "]");
            if (msgDetailView == null) {
                return;
            }
            // Only the failure branch reaches the view; a read that succeeds changes nothing on
            // screen here.
            if (!msgReadResponse.isOk()) {
                msgDetailView.showError(msgReadResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The base observer's error handling runs first; the exception is then logged under
            // this tag.
            super.onError(exception);
            LogUtils.d(TAG, "MsgReadObserver onError: exception=" + exception);
        }
    }
}
