/*
 * Fetches the message-center red-dot state and pushes it to an attached view. getRedPointStatus
 * builds an empty request, pairs it with the token held in the shared cache, and runs the use case
 * with a RedPointObserver. The observer reads the view field when the response arrives, so the
 * view must be set through setMsgCenterView by then. A successful response with a body sends its
 * reminder and warning statuses as two separate view calls. A failed response sends the server
 * message to showError, and stream errors are only logged.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetMsgRedPointUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MsgCenterView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * 消息中心presenter
 */
public class MsgCenterPresenter extends Presenter {
    private static final String TAG = "MsgCenterPresenter";
    /**
     * Null until setMsgCenterView; the observer checks it on every response, so a response that
     * arrives with no view attached is dropped without any view call.
     */
    private MsgCenterView msgCenterView;

    static {
        // Runs once, when the class is first loaded, so debug logging for this tag is on for every
        // instance.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * 通过依赖注入设置view
     *
     * @param msgCenterView
     */
    public void setMsgCenterView(MsgCenterView msgCenterView) {
        this.msgCenterView = msgCenterView;
    }

    /**
     * 获取小红点状态
     */
    public void getRedPointStatus() {
        RedPointRequest request = new RedPointRequest();
        // The token is read from the cache on each call and not kept in a field, so each request
        // carries whatever token the cache holds at that moment.
        String token = (String) CacheUtils.getInstance().get("token");
        GetMsgRedPointUseCase.Params params = GetMsgRedPointUseCase.Params.forRedPoint(request, token);
        new GetMsgRedPointUseCase().execute(new RedPointObserver(), params);
    }

    public MsgCenterPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    final class RedPointObserver extends DefaultObserver<RedPointResponse> {

        @Override
        public void onNext(RedPointResponse redPointResponse) {
            LogUtils.d(TAG, "onNext() called with: response = [" + redPointResponse + "]");
            if (msgCenterView == null) {
                return;
            }
            // A successful response with a null body ends here without touching the view, so the
            // two dots keep their previous state.
            if (redPointResponse.isOk()) {
                RedPointResponse.AppRedPointInfo body = redPointResponse.getBody();
                if (body == null) {
                    return;
                }
                int reminderStatus = body.getReminderStatus();
                msgCenterView.showReminderRedPoint(reminderStatus);
                int warningStatus = body.getWarningStatus();
                msgCenterView.showWarningRedPoint(warningStatus);
            } else {
                msgCenterView.showError(redPointResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "RedPointObserver onError: exception" + exception);
        }
    }
}
