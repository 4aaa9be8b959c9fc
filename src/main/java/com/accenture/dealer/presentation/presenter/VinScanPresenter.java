/*
 * Searches vehicles by keyword within the report id stored in the cache and passes the results to
 * a VinScanView as one list. VehicleListObserver lets VehicleMapper split the response into audit
 * and entered items, then joins them with audit items first. A failed response shows its message
 * instead.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.mapper.VehicleMapper;
import com.accenture.dealer.presentation.view.VinScanView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class VinScanPresenter extends Presenter {
    private static final String TAG = "ReportSearchPresenter";
    private final VinScanView vinScanView;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public VinScanPresenter(VinScanView vinScanView, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.vinScanView = vinScanView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * Only delegates, so search and getVehicleList send the same request.
     */
    public void search(String searchText) {
        getVehicleList(searchText);
    }

    /**
     * The report id and token are read from CacheUtils at call time rather than passed in.
     */
    public void getVehicleList(String str) {
        VehicleListRequest vehicleListRequest = new VehicleListRequest();
        vehicleListRequest.setKeywords(str);
        vehicleListRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(vehicleListRequest,
                (String) CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(), params);
    }

    /**
     * Only logs its arguments; no request is sent and the view is not touched.
     */
    public void handleSelectedFinalStatus(int finalStatus, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: status = [" + finalStatus + "], vin = [" + vin + "]");
    }

    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {
        @Override
        public void onNext(VehicleListResponse response) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + response);
            if (response.isOk()) {
                ArrayList<ReportItem> auditList = new ArrayList<>();
                ArrayList<ReportItem> enteredList = new ArrayList<>();
                // The mapper fills both lists in place and receives the view's context; the
                // presenter only decides their order.
                VehicleMapper.transform(response, vinScanView.context(), auditList, enteredList);
                List<ReportItem> reportItems = new ArrayList<>();
                // Audit items come before entered items: with two audit items and one entered
                // item, the view gets [audit, audit, entered].
                reportItems.addAll(auditList);
                reportItems.addAll(enteredList);
                vinScanView.setScanReport(reportItems);
            } else {
                vinScanView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Keeps the base error handling and adds a log line; the view gets no error call for a
            // failed request.
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }

}
