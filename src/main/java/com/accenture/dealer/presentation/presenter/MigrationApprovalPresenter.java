/*
 * Fetches the detail of one migration application for an approval screen. setMigrationApplyInfo
 * supplies the application whose id is sent, and getDetailInfo does nothing until it has been set.
 * GetMigrationApplyMsgObserver passes the response body to renderDetail, or the server message to
 * showError. The subscription is registered with addDisposable.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.MigrationApplyMsgRequest;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetMigrationApplyMsgUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.MigrationApprovalView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.Disposable;

public class MigrationApprovalPresenter extends Presenter {

    private static final String TAG = "MigrationApprovalPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final MigrationApprovalView migrationApprovalView;

    /**
     * Source of the applyId for the request; it stays null until setMigrationApplyInfo is called.
     */
    private MigrationApplyListResponse.MigrationApplyInfo migrationApplyInfo;

    public MigrationApprovalPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider, MigrationApprovalView migrationApprovalView) {

        super(lifecycleProvider);

        this.migrationApprovalView = migrationApprovalView;

    }

    public void setMigrationApplyInfo(MigrationApplyListResponse.MigrationApplyInfo info) {

        this.migrationApplyInfo = info;

    }

    /**
     * Each call sends a new request with the current applyId and the cached token, and registers
     * its own disposable.
     */
    public void getDetailInfo() {
        LogUtils.d(TAG, "getDetailInfo: migrationApplyInfo=" + migrationApplyInfo);
        if (migrationApplyInfo == null) {
            return;
        }
        MigrationApplyMsgRequest request = new MigrationApplyMsgRequest();
        request.setApplyId(migrationApplyInfo.getApplyId());
        GetMigrationApplyMsgUseCase.Params params = GetMigrationApplyMsgUseCase.Params.forMigration(request, CacheUtils.getInstance().getToken());

        GetMigrationApplyMsgObserver observer = new GetMigrationApplyMsgObserver();

        Disposable disposable = new GetMigrationApplyMsgUseCase().execute(observer, params);
        addDisposable(disposable);
    }

    /**
     * The view is final but may be null if the constructor got null, hence the check in onNext.
     */
    final class GetMigrationApplyMsgObserver extends DefaultObserver<MigrationApplyMsgResponse> {

        @Override
        public void onNext(MigrationApplyMsgResponse response) {
            LogUtils.d(TAG, "GetMigrationApplyMsgObserver onNext() called with: response = [" + response + "]");
            if (migrationApprovalView == null) {
                return;
            }
            // An OK response renders its body; any other response shows its message instead.
            if (response.isOk()) {
                migrationApprovalView.renderDetail(response.getBody());
            } else {
                migrationApprovalView.showError(response.getMsg());
            }
        }

        @Override

        public void onError(Throwable exception) {
            // Defers to DefaultObserver's handling and then logs; the view is not told here.
            super.onError(exception);
            LogUtils.d(TAG, "GetMigrationApplyMsgObserver onError() called with: exception = [" + exception + "]");

        }

    }

}
