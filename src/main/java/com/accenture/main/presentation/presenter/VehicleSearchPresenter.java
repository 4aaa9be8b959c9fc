/*
 * Loads dealers and vehicle search results for a vehicle search screen and pushes them into a
 * VehicleSearchView. Each public call builds a request, attaches the token from CacheUtils, and
 * runs a new use case whose observer maps the response onto the view. getVehicles depends on a
 * "dealerId" string already stored in CacheUtils, so a dealer has to be cached before a search can
 * start. Failed responses reach the view through showError, while transport errors go only to
 * DefaultObserver and the log.
 */
package com.accenture.main.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.DealerListRequest;
import com.accenture.common.domain.entiry.request.VehicleSearchRequest;
import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetDealerListUseCase;
import com.accenture.common.domain.interactor.SearchVehicleUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.main.presentation.view.VehicleSearchView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

public class VehicleSearchPresenter extends Presenter {
    private static final String TAG = "VehicleSearchPresenter";
    static {
        // Registers this tag with LogUtils in debug mode once, when the class loads, before any
        // instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Set once in the constructor and shared by both observers; each callback checks it for null
     * before use.
     */
    private final VehicleSearchView vehicleSearchView;

    public VehicleSearchPresenter(VehicleSearchView vehicleSearchView,
            LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.vehicleSearchView = vehicleSearchView;
    }

    public void getDealer() {
        LogUtils.d(TAG, "getDealer: ");
        // No fields are set on the request; only the token from CacheUtils goes with it.
        DealerListRequest dealerListRequest = new DealerListRequest();
        GetDealerListUseCase.Params params = GetDealerListUseCase.Params.forGet(dealerListRequest,
                CacheUtils.getInstance().getToken());
        GetDealerListUseCase getDealerListUseCase = new GetDealerListUseCase();
        getDealerListUseCase.execute(new DefaultObserver<DealerListResponse>() {
            @Override
            public void onNext(DealerListResponse dealerResponse) {
                LogUtils.d(TAG, "getDealer onNext: response=" + dealerResponse);
                if (null == vehicleSearchView) {
                    return;
                }
                if (dealerResponse.isOk()) {
                    List<DealerListResponse.AppDealerInfo> dealerInfoList = dealerResponse.getBody();
                    // A successful response with a null body leaves the view unchanged and shows
                    // no error.
                    if (null == dealerInfoList) {
                        return;
                    }
                    vehicleSearchView.setDealerList(dealerInfoList);
                } else {
                    vehicleSearchView.showError(dealerResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                LogUtils.d(TAG, "getDealer onError: exception=" + exception);
            }
        }, params);
    }

    public void getVehicles() {
        LogUtils.d(TAG, "getVehicles: ");
        VehicleSearchRequest vehicleSearchRequest = new VehicleSearchRequest();
        // The cached value must be a String holding a decimal integer, e.g. "12" becomes dealer id
        // 12; a non-numeric string makes parseInt throw NumberFormatException, and any other type,
        // or no value, skips the search.
        Object dealerIdObject = CacheUtils.getInstance().get("dealerId");
        if (dealerIdObject instanceof String) {
            vehicleSearchRequest.setDealerId(Integer.parseInt((String) dealerIdObject));
            SearchVehicleUseCase.Params params = SearchVehicleUseCase.Params.forSearch(
                    vehicleSearchRequest, CacheUtils.getInstance().getToken());
            SearchVehicleUseCase searchVehicleUseCase = new SearchVehicleUseCase();
            searchVehicleUseCase.execute(new VehicleSearchObserver(), params);
        } else {
            LogUtils.d(TAG, "getVehicles: no dealer");
        }
    }

    /**
     * Inner class so it can reach vehicleSearchView; a new instance is made for each search.
     */
    final class VehicleSearchObserver
            extends DefaultObserver<VehicleSearchResponse> {
        @Override
        public void onNext(VehicleSearchResponse vehicleSearchResponse) {
            LogUtils.d(TAG, "VehicleSearchObserver onNext() called with: " +
                    "response = [" + vehicleSearchResponse + "]");
            if (null == vehicleSearchView) {
                return;
            }

            if (vehicleSearchResponse.isOk()) {
                VehicleSearchResponse.Body body = vehicleSearchResponse.getBody();
                // Warehouses are rendered before vehicles; a null body renders neither and shows
                // no error.
                if (null != body) {
                    vehicleSearchView.renderAddressList(body.getWarehouseList());
                    vehicleSearchView.renderVehicleList(body.getVehicleList());
                }
            } else {
                vehicleSearchView.showError(vehicleSearchResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The view is not told about transport errors; only the base observer and the log see
            // them.
            super.onError(exception);
            LogUtils.d(TAG, "VehicleSearchObserver onError: exception=" + exception);
        }
    }
}
