/*
 * Searches the vehicles in the current report by keyword and renders the matches as one list.
 * search delegates to getVehicleList, which builds a request from the keywords plus the report id
 * and token held in the shared cache. It then runs a new GetVehicleListUseCase with
 * VehicleListObserver. On success, the observer maps the response into completed and uncompleted
 * items using the view's Context and renders them together, completed first. On failure, it shows
 * the server message. handleInventoryPosChanged sends manual position edits for a vehicle, and
 * their errors are only logged.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.domain.interactor.UpdateInventoryPosUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.mapper.VehicleMapper;
import com.accenture.dealer.presentation.view.ReportSearchView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索报告或车辆
 */

public class ReportSearchPresenter extends Presenter {

    private static final String TAG = "ReportSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Fixed at construction and used without null checks by the observer, so it must be non-null.
     */
    private final ReportSearchView reportSearchView;

    public ReportSearchPresenter(ReportSearchView reportSearchView,
                                 LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.reportSearchView = reportSearchView;
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * 搜索车辆报告
     *
     * @param keywords
     */
    public void search(String keywords) {
        // The same request goes out whether the caller uses search or getVehicleList.
        getVehicleList(keywords);
    }

    /**
     * 搜索报告车辆
     */
    public void getVehicleList(String keywords) {
        VehicleListRequest request = new VehicleListRequest();
        // Keywords go out unchanged, with no trimming and no empty check, so an empty string is
        // sent as it is.
        request.setKeywords(keywords);
        // The report id comes from the shared cache under the same key ReportMainPresenter reads.
        // No request type is set here, unlike the main report load.
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        String token = (String) CacheUtils.getInstance().get("token");
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request, token);
        // A new use case is created per search and none is kept, so each response renders in the
        // order responses arrive.
        new GetVehicleListUseCase().execute(new VehicleListObserver(), params);
    }

    /**
     * 选择了最终状态
     *
     * @param position
     * @param vin
     */
    public void handleSelectedFinalStatus(int position, String vin) {
        // Only logs the chosen status position and VIN; nothing is sent to the server.
        LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + position + ", vin=" + vin);
    }

    /**
     * 手动操作车辆RFID信息接口
     *
     * @param reportId
     * @param vin
     * @param newInventoryPos
     */
    public void handleInventoryPosChanged(String reportId, String vin, String newInventoryPos) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: reportId = ["
                + reportId + "], vin = [" + vin + "], newInventoryPos = [" + newInventoryPos + "]");
        InventoryPosRequest request = new InventoryPosRequest();
        request.setReportId(reportId);
        request.setVin(vin);
        request.setPos(newInventoryPos);
        UpdateInventoryPosUseCase updateInventoryPosUseCase =
                new UpdateInventoryPosUseCase();
        // Each edit creates its own use case, and success brings no view update.
        updateInventoryPosUseCase.execute(new InventoryPosObserver(),
                request);
    }

    /**
     * 车辆列表监听器
     */
    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onNext(VehicleListResponse vehicleListResponse) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + vehicleListResponse);
            if (vehicleListResponse.isOk()) {
                ArrayList<ReportItem> complete = new ArrayList<>();
                ArrayList<ReportItem> uncompleted = new ArrayList<>();
                VehicleMapper.transform(
                        vehicleListResponse,
                        reportSearchView.context(),
                        complete,
                        uncompleted);
                // Completed items come first, then uncompleted ones, the same order
                // ReportMainPresenter keeps in itemList.
                List<ReportItem> list = new ArrayList<>();
                list.addAll(complete);
                list.addAll(uncompleted);
                // A fresh list is built per response and nothing is retained in this presenter.
                reportSearchView.renderReport(list);
            } else {
                reportSearchView.showError(vehicleListResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }

    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {
        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            // Success only delegates to the base observer, with nothing shown to the user.
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "InventoryPosObserver onError: exception=" + exception);

        }
    }
}
