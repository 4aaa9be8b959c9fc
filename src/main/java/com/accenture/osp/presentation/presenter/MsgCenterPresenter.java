package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.RedPointRequest;
import com.accenture.common.domain.entiry.response.RedPointResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetMsgRedPointUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.view.MsgCenterView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * Fetches the reminder and warning badge states for the message center.
 */
public class MsgCenterPresenter extends Presenter {
    private static final String TAG = "MsgCenterPresenter";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private MsgCenterView msgCenterView;

    public MsgCenterPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    public void setMsgCenterView(MsgCenterView msgCenterView) {
        this.msgCenterView = msgCenterView;
    }

    public void getRedPointStatus() {
        RedPointRequest request = new RedPointRequest();
        String token = (String) CacheUtils.getInstance().get("token");
        GetMsgRedPointUseCase.Params params = GetMsgRedPointUseCase.Params.forRedPoint(request, token);
        new GetMsgRedPointUseCase().execute(new RedPointObserver(), params);
    }

    /**
     * A null view means the screen is gone, so the result is dropped.
     */
    final class RedPointObserver extends DefaultObserver<RedPointResponse> {
        @Override
        public void onNext(RedPointResponse response) {
            LogUtils.d(TAG, "onNext() called with: response = [" + response + "]");
            if (null == msgCenterView)
                return;
            if (response.isOk()) {
                RedPointResponse.AppRedPointInfo appRedPointInfo = response.getBody();
                // A successful response with no body leaves both badges as they are.
                if (null != appRedPointInfo){
                    int status = appRedPointInfo.getReminderStatus();
                    msgCenterView.showReminderRedPoint(status);
                    int warningStatus = appRedPointInfo.getWarningStatus();
                    msgCenterView.showWarningRedPoint(warningStatus);
                }
            }
            else
                msgCenterView.showError(response.getMsg());
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "RedPointObserver onError: exception" + exception);
        }
    }
}
