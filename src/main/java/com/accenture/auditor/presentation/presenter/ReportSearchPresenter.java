/*
 * Runs a VIN keyword search over the current report's vehicles and shows the merged results on a
 * ReportSearchView. The last keyword is kept, so a successful final status change made from the
 * results reruns the same search and refreshes the list. Each request is built fresh, with the
 * report id and token read from CacheUtils, and no use case is held for disposal.
 */
package com.accenture.auditor.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.mapper.VehicleMapper;
import com.accenture.auditor.presentation.view.ReportSearchView;
import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.request.UpdateFinalStatusRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;
import com.accenture.common.domain.entiry.response.UpdateFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.domain.interactor.UpdateFinalStatusUseCase;
import com.accenture.common.domain.interactor.UpdateInventoryPosUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchPresenter extends Presenter {
    private static final String TAG = "ReportSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Used by every observer for rendering, error display and the mapper's context.
     */
    private final ReportSearchView reportSearchView;

    public ReportSearchPresenter(ReportSearchView reportView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.reportSearchView = reportView;

        init();
    }


    private void init() {
        LogUtils.d(TAG, "init: ");

    }

    /**
     * Delegates straight to getVehicleList, which also records the keyword.
     */
    public void search(String vin) {
        getVehicleList(vin);
    }

    /**
     * Last keyword sent, overwritten on each search and read by UpdateFinalStatusObserver to
     * repeat it; null until the first search.
     */
    private String keywords;

    public void getVehicleList(String vinKeyWords) {
        LogUtils.d(TAG, "getVehicleList() called with: " + "keywords = [" + vinKeyWords + "]");
        this.keywords = vinKeyWords;
        VehicleListRequest request = new VehicleListRequest();
        request.setKeywords(vinKeyWords);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request, (String) CacheUtils.getInstance().get("token"));

        // The observer gets its own copy of the keyword. The view is then told which keyword
        // produced each result, even if a newer search has changed keywords in the meantime.
        new GetVehicleListUseCase().execute(new VehicleListObserver(vinKeyWords), params);
    }

    /**
     * The view is updated as soon as the request starts. On success the search is rerun; a failure
     * only reaches the view through showError.
     */
    public void handleSelectedFinalStatus(int perStatus, int status, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: " + "status = [" + status + "], vin = [" + vin + "]");

        UpdateFinalStatusRequest request = new UpdateFinalStatusRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        request.setType(status);
        request.setPreType(perStatus);
        request.setVin(vin);
        UpdateFinalStatusUseCase.Params finalStatusParams =
                UpdateFinalStatusUseCase.Params.forUpdate(request, (String) CacheUtils.getInstance().get("token"));
        new UpdateFinalStatusUseCase().execute(new UpdateFinalStatusObserver(), finalStatusParams);

        if (reportSearchView != null) {
            this.reportSearchView.handleSelectedFinalStatus(status, vin);
        }

    }

    /**
     * The report id comes from the caller, and no token is attached: the request itself is the use
     * case parameter.
     */
    public void handleInventoryPosChanged(String reportId, String vin, String inventoryPos) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: "
                + "reportId = [" + reportId + "], vin = [" + vin + "], newInventoryPos = [" + inventoryPos + "]");
        InventoryPosRequest request = new InventoryPosRequest();
        request.setReportId(reportId);
        request.setVin(vin);
        request.setPos(inventoryPos);
        new UpdateInventoryPosUseCase().execute(new InventoryPosObserver(), request);
    }

    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {
        /**
         * The empty default is always replaced by the constructor argument.
         */
        String content = "";

        public VehicleListObserver(String vinKeyWord) {
            this.content = vinKeyWord;
        }

        @Override
        public void onNext(VehicleListResponse vehicleListResponse) {

            LogUtils.d(TAG, "VehicleListObserver onNext: " + "response=" + vehicleListResponse);

            if (vehicleListResponse.isOk()) {
                List<ReportItem> unCompletedItems = new ArrayList<>();
                List<ReportItem> completedItems = new ArrayList<>();

                VehicleMapper.transform(vehicleListResponse, reportSearchView.context(), unCompletedItems, completedItems);
                // Uncompleted items come first, then completed ones, in a single list.
                List<ReportItem> items = new ArrayList<>();
                items.addAll(unCompletedItems);
                items.addAll(completedItems);
                reportSearchView.renderReport(items, content);

            } else {
                reportSearchView.showError(vehicleListResponse.getMsg());
            }

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "VehicleListObserver onError: " + "exception=" + e);
        }
    }


    final class UpdateFinalStatusObserver extends DefaultObserver<UpdateFinalStatusResponse> {

        @Override
        public void onNext(UpdateFinalStatusResponse updateFinalStatusResponse) {
            LogUtils.d(TAG, "UpdateFinalStatusObserver onNext: " + "response=" + updateFinalStatusResponse);
            if (updateFinalStatusResponse.isOk()) {
                // Reruns the last search so that the changed status shows in the current results.
                getVehicleList(keywords);
            } else {
                reportSearchView.showError(updateFinalStatusResponse.getMsg());

            }


        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "onError: " + "exception=" + e);
        }
    }

    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {

        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            // Only forwards to DefaultObserver; nothing is shown on success.
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "InventoryPosObserver onError: " + "exception=" + e);
        }
    }


}
