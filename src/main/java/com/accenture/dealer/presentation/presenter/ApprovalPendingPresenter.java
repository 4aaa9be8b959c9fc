/*
 * Fetches the vehicle list for info statuses 0 and 2 and shows it in the view. getDataList builds
 * the request with the cached token, runs the use case and passes the returned disposable to
 * addDisposable on the base presenter. The inner observer keeps only body items with status 0 or 2
 * and passes them to renderDataList, or passes the server message to showError when the response
 * is not ok. The static block turns on debug logging for this tag when the class is loaded. Stream
 * errors go to the base observer before they are logged.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.QueryNoSignalListRequest;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.QueryNoSignalListUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.ApprovalPendingView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApprovalPendingPresenter extends Presenter {

    private static final String TAG = "ApprovalPendingPresenter";

    static {
        // Runs once at class load, so debug logging for this tag is on before any presenter
        // instance exists.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set only by the constructor; a null view makes onNext return without rendering.
     */
    private ApprovalPendingView approvalPendingView;

    public ApprovalPendingPresenter(ApprovalPendingView approvalPendingView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.approvalPendingView = approvalPendingView;
    }

    public void getDataList() {
        QueryNoSignalListRequest request = new QueryNoSignalListRequest();
        // The filter in onNext repeats this pair of statuses, so both places must be changed
        // together.
        List<Integer> list = Arrays.asList(0, 2);
        request.setInfoStatuses(list);
        QueryNoSignalListUseCase.Params params = QueryNoSignalListUseCase.Params.forQuery(request, CacheUtils.getInstance().getToken());
        QueryNoSignalListUseCase usecase = new QueryNoSignalListUseCase();
        Disposable disposable = usecase.execute(new QueryNoSignalListObserver(), params);
        // Registers the subscription with the base presenter.
        addDisposable(disposable);
    }

    final class QueryNoSignalListObserver extends DefaultObserver<QueryNoSignalListResponse> {

        @Override
        public void onNext(QueryNoSignalListResponse response) {
            LogUtils.d(TAG, "QueryNoSignalListObserver onNext() called with: response = [" + response + "]");
            if (approvalPendingView == null) {
                return;
            }
            if (response.isOk()) {
                List<QueryNoSignalListResponse.VehicleCheckInfoBean> list = new ArrayList<>();
                List<QueryNoSignalListResponse.VehicleCheckInfoBean> body = response.getBody();
                for (int i = 0; i < body.size(); i++) {
                    // Example: body statuses [0, 1, 2, 3] give a list holding only the items with
                    // 0 and 2, in body order.
                    if (body.get(i).getInfoStatus() == 0 || body.get(i).getInfoStatus() == 2) {
                        list.add(body.get(i));
                    }
                }
                approvalPendingView.renderDataList(list);
            } else {
                // Reached only when the response is not ok; the server message is shown as it is.
                approvalPendingView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The base observer handles the error first; this override only logs it.
            super.onError(exception);
            LogUtils.d(TAG, "QueryNoSignalListObserver onError: exception=" + exception);
        }
    }

}
