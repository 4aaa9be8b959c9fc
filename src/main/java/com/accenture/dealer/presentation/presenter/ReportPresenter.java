/*
 * Backs one half of the report screen by forwarding the items and counts that ReportMainPresenter
 * sends to its ReportView. It also sends manual inventory-position changes to the server. The view
 * is fixed at construction and public, so the main presenter can read its Context and show errors
 * on it. handleInventoryPosChanged builds a request from the report id, VIN and new position and
 * runs a new UpdateInventoryPosUseCase with InventoryPosObserver. That observer only delegates
 * success to its base class and logs errors.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;
import com.accenture.common.domain.entiry.response.UpdateFinalStatusResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.UpdateInventoryPosUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.ReportView;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

public class ReportPresenter extends Presenter {

    private static final String TAG = "ReportPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private int reportType;

    private ReportMainPresenter reportMainPresenter;

    /**
     * Report View
     */
    public final ReportView reportView;

    public ReportPresenter(ReportView reportView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.reportView = reportView;
        init();
    }

    /**
     * 设置Report类型
     *
     * @param reportType
     */
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setReportMainPresenter(ReportMainPresenter reportMainPresenter) {
        this.reportMainPresenter = reportMainPresenter;
    }

    /**
     * 添加车辆
     *
     * @param items
     */
    public void addReports(List<ReportItem> items) {
        // No copying or merging here: each list goes to renderReport exactly as received, and how
        // it combines with earlier items is up to the view.
        reportView.renderReport(items);
    }


    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    @Override
    protected void resume() {
        super.resume();
        LogUtils.d(TAG, "resume: ");
    }

    /**
     * 选择了最终状态
     *
     * @param position
     * @param vin
     */
    public void handleSelectedFinalStatus(int position, String vin) {
    }

    public void setVehicleCount(int cnt) {
        // The count is passed through as given; ReportMainPresenter calls this once per successful
        // amount response.
        reportView.renderCnt(cnt);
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
        // All three values go into the request unchanged, with no null or format checks at this
        // level.
        InventoryPosRequest request = new InventoryPosRequest();
        request.setReportId(reportId);
        request.setVin(vin);
        request.setPos(newInventoryPos);
        UpdateInventoryPosUseCase updateInventoryPosUseCase =
                new UpdateInventoryPosUseCase();
        // Each call creates its own use case, and a success brings no view update, only the base
        // observer's handling.
        updateInventoryPosUseCase.execute(new InventoryPosObserver(),
                request);
    }

    /**
     * 更新车辆最终状态监听器
     */
    final class UpdateFinalStatusObserver extends DefaultObserver<UpdateFinalStatusResponse> {

        @Override
        public void onNext(UpdateFinalStatusResponse updateFinalStatusResponse) {
            LogUtils.d(TAG, "UpdateFinalStatusObserver onNext: response=" + updateFinalStatusResponse);

            if (updateFinalStatusResponse.isOk()) {
                if (reportMainPresenter != null) {
                    LogUtils.d(TAG, "UpdateFinalStatusObserver onNext: getFinalStatus");
                    reportMainPresenter.getFinalStatus();
                    reportMainPresenter.getVehicleAmount();
                }
            } else {
                reportView.showError(updateFinalStatusResponse.getMsg());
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
            // Success only delegates to the base observer; the view is not told that the position
            // changed.
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "InventoryPosObserver onError: exception=" + exception);

        }
    }
}
