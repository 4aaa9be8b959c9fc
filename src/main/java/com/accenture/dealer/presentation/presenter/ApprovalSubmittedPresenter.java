/*
 * Loads the migration apply list with an empty request and the cached token, and hands the body to
 * the view. getDataList runs the use case and passes the disposable to addDisposable on the base
 * presenter. The inner observer sends an ok response's body unchanged to renderDataList and sends
 * a failed response's message to showError. Unlike the other list presenters, it does no filtering
 * on the client. Debug logging for this tag is switched on when the class loads.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MigrationApplyListRequest;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.MigrationApplyListUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.ApprovalSubmittedView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.Disposable;

public class ApprovalSubmittedPresenter extends Presenter {

    private static final String TAG = "ApprovalSubmittedPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final ApprovalSubmittedView approvalSubmittedView;

    public ApprovalSubmittedPresenter(ApprovalSubmittedView approvalSubmittedView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.approvalSubmittedView = approvalSubmittedView;
    }

    public void getDataList() {
        LogUtils.d(TAG, "getDataList: MigrationApplyListRequest");
        // The request is sent with no fields set, so the server decides which entries come back.
        MigrationApplyListUseCase.Params params = MigrationApplyListUseCase.Params.forQuery(new MigrationApplyListRequest(), CacheUtils.getInstance().getToken());
        MigrationApplyListUseCase usecase = new MigrationApplyListUseCase();
        MigrationApplyListObserver observer = new MigrationApplyListObserver();
        Disposable dis = usecase.execute(observer, params);
        // Hands the subscription to the base presenter.
        addDisposable(dis);
    }

    final class MigrationApplyListObserver extends DefaultObserver<MigrationApplyListResponse> {

        @Override
        public void onNext(MigrationApplyListResponse response) {
            LogUtils.d(TAG, "MigrationApplyListObserver onNext() called with: response = [" + response + "]");
            // A null view is allowed; the response is then only logged.
            if (approvalSubmittedView == null) {
                return;
            }
            if (response.isOk()) {
                // The body is passed on as received, so filtering or ordering is whatever the
                // server returns.
                approvalSubmittedView.renderDataList(response.getBody());
            } else {
                // Only a response that is not ok reaches here.
                approvalSubmittedView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The base observer handles the error before this log line.
            super.onError(exception);
            LogUtils.d(TAG, "MigrationApplyListObserver onError: exception=" + exception);
        }
    }

}
