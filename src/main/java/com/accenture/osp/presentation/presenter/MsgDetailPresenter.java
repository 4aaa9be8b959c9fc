package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MsgReadRequest;
import com.accenture.common.domain.entiry.response.MsgReadResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.MsgReadUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.view.MsgDetailView;
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * Marks a single message as read; success needs no view update, only failures are shown.
 */
public class MsgDetailPresenter extends Presenter {
    private static final String TAG = "MsgDetailPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private MsgDetailView msgDetailView;

    public void setMsgDetailView(MsgDetailView msgDetailView) {
        this.msgDetailView = msgDetailView;
    }

    public MsgDetailPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    /**
     * The session token is read from the cache on each call, so a token refreshed in the cache is
     * picked up by the next request.
     */
    public void readMsg(String id) {
        MsgReadRequest request = new MsgReadRequest();
        request.setId(id);
        String token = (String) CacheUtils.getInstance().get("token");
        MsgReadUseCase.Params params = MsgReadUseCase.Params.forRead(request, token);
        new MsgReadUseCase().execute(new MsgReadObserver(), params);
    }

    final class MsgReadObserver extends DefaultObserver<MsgReadResponse> {
        @Override
        public void onNext(MsgReadResponse response) {
            LogUtils.d(TAG, "MsgReadObserver onNext() called with: response = [" + response + "]");
            if (null == msgDetailView)
                return;
            // Only failures reach the view; on success there is nothing to render.
            if (!response.isOk()) {
                msgDetailView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "MsgReadObserver onError: exception=" + exception);
        }
    }
}
