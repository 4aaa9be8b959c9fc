/*
 * Runs a keyword search over the current report's vehicles and lets the user change a vehicle's
 * final-inspection category or inventory position from the results. getVehicleList stores the
 * keywords and renders every match, with completed items first. A successful category update
 * re-runs the same search with the stored keywords, so the results show the change. Unlike
 * ReportPresenter, it holds no link to ReportMainPresenter and refreshes no counts.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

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
import com.accenture.osp.presentation.mapper.VehicleMapper;
import com.accenture.osp.presentation.view.ReportSearchView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

public class ReportSearchPresenter extends Presenter {
    private static final String TAG = "ReportSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final ReportSearchView reportSearchView;
    /**
     * Last search text; it stays null until the first search, so an update reply before any search
     * re-runs with null keywords.
     */
    private String keywords;

    public ReportSearchPresenter(ReportSearchView reportSearchView,
                                 LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.reportSearchView = reportSearchView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * @param keywords 搜索关键字
     */
    public void search(String keywords) {
        // Only delegates, so both entry points store the keywords the same way.
        getVehicleList(keywords);
    }

    /**
     * @param keywords 搜索关键字
     */
    public void getVehicleList(String keywords) {

        LogUtils.d(TAG, "getVehicleList() called with: keywords = [" + keywords + "]");
        this.keywords = keywords;

        VehicleListRequest request = new VehicleListRequest();
        // The keywords come from the caller and the report id from the cache; no type or category
        // filter is set, so matches of every status come back.
        request.setKeywords(keywords);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));

        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params
                .forVehicleList(request, (String) CacheUtils.getInstance().get("token"));
        // A new use case is built per call and not kept, so nothing here disposes it.
        GetVehicleListUseCase getVehicleListUseCase = new GetVehicleListUseCase();

        getVehicleListUseCase.execute(new VehicleListObserver(), params);
    }

    /**
     * 处理终检分类更改的情形
     *
     * @param status 终检分类
     * @param vin    车架
     */
    public void handleSelectedFinalStatus(int previousFinalStatus, int status,
                                          String vin) {

        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: status = ["
                + status + "], vin = [" + vin + "]");

        UpdateFinalStatusRequest request = new UpdateFinalStatusRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        request.setType(status);
        request.setPreType(previousFinalStatus);
        request.setVin(vin);


        UpdateFinalStatusUseCase.Params params = UpdateFinalStatusUseCase.Params
                .forUpdate(request, (String) CacheUtils.getInstance().get("token"));
        UpdateFinalStatusUseCase updateFinalStatusUseCase = new UpdateFinalStatusUseCase();

        // As in ReportPresenter, the view is updated right after the request is sent, before the
        // reply arrives; this view's callback takes no report id.
        updateFinalStatusUseCase.execute(new UpdateFinalStatusObserver(), params);

        if (reportSearchView != null) {
            reportSearchView.handleSelectedFinalStatus(status, vin);
        }
    }

    public void handleInventoryPosChanged(String reportId, String vin,
                                          String newInventoryPos) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: reportId = [" + reportId
                + "], vin = [" + vin + "], newInventoryPos = [" + newInventoryPos + "]");

        InventoryPosRequest inventoryPoseRequest = new InventoryPosRequest();
        inventoryPoseRequest.setReportId(reportId);
        inventoryPoseRequest.setVin(vin);
        inventoryPoseRequest.setPos(newInventoryPos);

        UpdateInventoryPosUseCase useCase = new UpdateInventoryPosUseCase();
        // Params are not used; the request goes to execute as it is, carrying the caller's report
        // id.
        useCase.execute(new InventoryPosObserver(), inventoryPoseRequest);
    }


    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {
        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            // Success adds nothing beyond the default handling, so the results are not fetched
            // again after a position change.
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "InventoryPosObserver onError: exception=" + exception);
        }
    }

    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleListObserver onError: exception=" + exception);
        }

        @Override
        public void onNext(VehicleListResponse response) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + response);
            if (response.isOk()) {
                ArrayList<ReportItem> completedList = new ArrayList<>();
                ArrayList<ReportItem> uncompletedList = new ArrayList<>();

                VehicleMapper.transform(response, reportSearchView.context(), completedList, uncompletedList);

                List<ReportItem> allList = new ArrayList<>();
                // Completed items come first here, matching ReportMainPresenter's itemList and the
                // reverse of ReportPresenter's combined list.
                allList.addAll(completedList);
                allList.addAll(uncompletedList);

                reportSearchView.renderReport(allList);

            } else {
                reportSearchView.showError(response.getMsg());
            }
        }
    }

    final class UpdateFinalStatusObserver extends DefaultObserver<UpdateFinalStatusResponse> {
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }

        @Override
        public void onNext(UpdateFinalStatusResponse response) {
            LogUtils.d(TAG, "UpdateFinalStatusObserver onNext: response=" + response);

            if (response.isOk()) {
                // Repeats the last search so the changed vehicle shows its new category; a failed
                // update shows the server message and leaves the results as they were.
                getVehicleList(keywords);
            } else {
                reportSearchView.showError(response.getMsg());
            }
        }
    }
}
