/*
 * Searches vehicles by VIN within the current report and passes the combined results to the view.
 * search delegates to getVehicleList, which sends the keywords together with the cached report id
 * and token. VehicleListObserver maps the response into two lists and shows them concatenated, or
 * shows the server message when the response is not OK.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.mapper.VehicleMapper;
import com.accenture.osp.presentation.view.VinScanView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

public class VinScanPresenter extends Presenter {
    private static final String TAG = "ReportSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final VinScanView vinScanView;

    public VinScanPresenter(VinScanView vinScanView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.vinScanView = vinScanView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }


    public void search(String vin) {
        getVehicleList(vin);
    }

    public void getVehicleList(String vin) {
        VehicleListRequest request = new VehicleListRequest();
        request.setKeywords(vin);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request,
                (String)CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(), params);
    }

    public void handleSelectedFinalStatus(int status, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: status = [" + status + "], vin = [" + vin + "]");
    }



    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onNext(VehicleListResponse vehicleListResponse) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + vehicleListResponse);
            if (vehicleListResponse.isOk()) {
                ArrayList<ReportItem> resultCNList = new ArrayList<>();
                ArrayList<ReportItem> resultINList = new ArrayList<>();
                // VehicleMapper fills both lists from the response, using the view's context.
                VehicleMapper.transform(vehicleListResponse, vinScanView.context(), resultCNList,resultINList);
                // The displayed order is every entry of the first list followed by every entry of
                // the second; with 2 and 3 items the view gets 5 rows, the first list's 2 at the
                // top.
                List<ReportItem> totalItem = new ArrayList<>();
                totalItem.addAll(resultCNList);
                totalItem.addAll(resultINList);
                vinScanView.setScanReport(totalItem);
            } else {
                // A non-OK response shows the server message and leaves the view's previous list
                // in place.
                vinScanView.showError(vehicleListResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // After the base observer's handling the error is only logged; this class sends the
            // view no error message.
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }

}
