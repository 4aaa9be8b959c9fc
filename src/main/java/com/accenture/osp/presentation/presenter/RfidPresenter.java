/*
 * Fetches a dealer's RFID entries from the backend and hands the view a filtered, sorted list.
 * getRfidList builds one request for page 1 with up to 500 entries, tagged with the cached dealer
 * id and token. GetRfidListObserver drops entries without binding details, sorts the rest by the
 * first detail's binding status and renders them. Subclasses decide what a tap or a
 * selection-dialog request does. The view must be supplied with setRfidView before results arrive,
 * or they are discarded.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetRfidListRequest;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetRfidListUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.view.RfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public abstract class RfidPresenter extends Presenter {
    private static final String TAG = "RfidPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set after construction and may be null; response handling and the subclasses' tap handling
     * return early while it is null.
     */
    protected RfidView rfidView;

    protected RfidPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    public void setRfidView(RfidView rfidView) {
        this.rfidView = rfidView;
    }

    public void getRfidList(String keywords, int type) {
        LogUtils.d(TAG, "getRfidList() called with: keywords = [" + keywords + "], type = [" + type + "]");

        GetRfidListRequest request = new GetRfidListRequest();
        request.setPageNo(1);
        request.setPageSize(500);
        request.setKeywords(keywords);
        request.setType(type);
        // The dealer id is read from the cache and cast to String; SafeBoxPresenter stores it
        // there as a String after a QR lookup.
        request.setDealerId((String)CacheUtils.getInstance().get("dealerId"));
        GetRfidListUseCase.Params params = GetRfidListUseCase.Params.forRfidList(request, (String)CacheUtils.getInstance().get("token"));
        new GetRfidListUseCase().execute(new GetRfidListObserver(), params);
    }

    final class GetRfidListObserver extends DefaultObserver<GetRfidListResponse> {

        @Override
        public void onNext(GetRfidListResponse getRfidListResponse) {
            LogUtils.d(TAG, "GetRfidListObserver onNext: response=" + getRfidListResponse);
            if (rfidView == null) return;

            // A non-OK response shows the server message; an OK response with a null body renders
            // nothing, so the view keeps its previous list.
            if (getRfidListResponse.isOk()) {
                List<GetRfidListResponse.AppRfidInfo> rfidList = getRfidListResponse.getBody();
                if (rfidList != null) {
                    // Entries with a null or empty detail list are dropped here, which also
                    // guarantees that get(0) in the comparator below cannot fail.
                    Observable.fromIterable(rfidList).filter(appRfidInfo -> {
                        List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails = appRfidInfo.getRfidDetails();
                        return rfidDetails != null && !rfidDetails.isEmpty();
                    }).toSortedList((o1, o2) -> {
                        List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails1 = o1.getRfidDetails();
                        List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails2 = o2.getRfidDetails();
                        LogUtils.d(TAG, "onNext: rfidDetails1=" + rfidDetails1 + ", rfidDetails2=" + rfidDetails2);
                        // Sorts ascending by the first detail's binding status: entries with
                        // statuses 1, 0, 2 come out in the order 0, 1, 2.
                        return rfidDetails1.get(0).getBindingStatus() - rfidDetails2.get(0).getBindingStatus();
                    }).subscribe(new SingleObserver<List<GetRfidListResponse.AppRfidInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LogUtils.d(TAG, "onSubscribe: ");
                        }

                        @Override
                        public void onSuccess(List<GetRfidListResponse.AppRfidInfo> t) {
                            // toSortedList emits once with the whole filtered list, which is empty
                            // when no entry has details.
                            rfidView.renderRfidInfos(t);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.d(TAG, "onError: e=" + e);
                        }
                    });
                }
            } else {
                rfidView.showError(getRfidListResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GetRfidListObserver onError: exception=" + exception);
        }
    }

    public abstract void onItemClick(GetRfidListResponse.AppRfidInfo item);

    public abstract void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails);
}
