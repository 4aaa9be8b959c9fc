/*
 * Loads RFID entries for the current dealer and hands a filtered, sorted list to an RfidView.
 * getRfidList builds the request from its arguments plus the dealer id and token read from
 * CacheUtils and runs the use case; GetRfidListObserver receives the result. Subclasses decide
 * what item clicks and detail selection do. setRfidView must be called before results arrive,
 * because every callback drops its work while rfidView is null.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetRfidListRequest;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetRfidListUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.RfidView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public abstract class RfidPresenter extends Presenter {
    private static final String TAG = "RfidPresenter";
    /**
     * Set through setRfidView and read by the observer and by subclasses; while it is null,
     * results and clicks are ignored.
     */
    protected RfidView rfidView;

    static {
        LogUtils.setDebug(TAG, true);
    }

    protected RfidPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    public void setRfidView(RfidView rfidView) {
        this.rfidView = rfidView;
    }

    /**
     * Always asks for page 1 with up to 500 entries, so matches beyond the first 500 are not
     * fetched. The dealer id comes from the "dealerId" cache entry, which SafeBoxPresenter writes
     * after a successful QR lookup.
     */
    public void getRfidList(String search, int rfidType) {
        LogUtils.d(TAG, "getRfidList() called with: keywords = [" + search + "], type = [" + rfidType + "]");
        GetRfidListRequest request = new GetRfidListRequest();
        request.setPageNo(1);
        request.setPageSize(500);
        request.setKeywords(search);
        request.setType(rfidType);
        request.setDealerId((String) CacheUtils.getInstance().get("dealerId"));
        GetRfidListUseCase.Params params =
                GetRfidListUseCase.Params.forRfidList(request, (String) CacheUtils.getInstance().get("token"));
        new GetRfidListUseCase().execute(new GetRfidListObserver(), params);
    }

    public abstract void onItemClick(GetRfidListResponse.AppRfidInfo info);

    public abstract void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList);

    /**
     * Turns one list response into either a rendered list or an error message on the view.
     */
    final class GetRfidListObserver extends DefaultObserver<GetRfidListResponse> {
        @Override
        public void onNext(GetRfidListResponse response) {
            LogUtils.d(TAG, "GetRfidListObserver onNext: response=" + response);
            // The view is checked when the response arrives, not when the request was sent, so a
            // view cleared in between gets nothing.
            if (null == rfidView) {
                return;
            }
            // A failed response shows its message; a successful one with a null body renders
            // nothing at all.
            if (response.isOk()) {
                List<GetRfidListResponse.AppRfidInfo> appRfidInfoList = response.getBody();
                if (null != appRfidInfoList) {
                    // keep only entries with details, ordered by the binding status of the first detail
                    Observable.fromIterable(appRfidInfoList)
                            .filter(new Predicate<GetRfidListResponse.AppRfidInfo>() {
                                @Override
                                public boolean test(GetRfidListResponse.AppRfidInfo appRfidInfo) throws Exception {
                                    List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList =
                                            appRfidInfo.getRfidDetails();
                                    // Entries whose details are null or empty are dropped here,
                                    // which is what lets the comparator below read get(0) without
                                    // a bounds check.
                                    return null != rfidDetailsList && !rfidDetailsList.isEmpty();
                                }
                            })
                            .toSortedList(new Comparator<GetRfidListResponse.AppRfidInfo>() {
                                @Override
                                public int compare(GetRfidListResponse.AppRfidInfo o1, GetRfidListResponse.AppRfidInfo o2) {
                                    List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList1 = o1.getRfidDetails();
                                    List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList2 = o2.getRfidDetails();
                                    // Sorts ascending by the first detail's binding status:
                                    // statuses 2 and 0 give 2 - 0 = 2, so the entry with status 0
                                    // comes first.
                                    return rfidDetailsList1.get(0).getBindingStatus() - rfidDetailsList2.get(0).getBindingStatus();
                                }
                            })
                            .subscribe(new SingleObserver<List<GetRfidListResponse.AppRfidInfo>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    LogUtils.d(TAG, "onSubscribe: ");
                                }

                                @Override
                                public void onSuccess(List<GetRfidListResponse.AppRfidInfo> appRfidInfoList) {
                                    // The view receives the whole sorted list at once; if every
                                    // entry was filtered out, it receives an empty list.
                                    rfidView.renderRfidInfos(appRfidInfoList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtils.d(TAG, "onError: e=" + e);
                                }
                            });
                }
            } else {
                rfidView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Keeps the base observer's error handling and adds a log line; the view is not told
            // about the failure.
            super.onError(exception);
            LogUtils.d(TAG, "GetRfidListObserver onError: exception=" + exception);
        }
    }
}
