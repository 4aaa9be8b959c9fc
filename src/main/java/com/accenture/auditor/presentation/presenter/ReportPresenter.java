/*
 * Backs one report list view. Its items come either from ReportMainPresenter's load or from this
 * presenter's own status-filtered load in getSelectVehicleList. reportType chooses which group of
 * a filtered response is shown. Status and position changes made in the view are sent to the
 * server from here. After a successful status change, the optional ReportMainPresenter is asked to
 * reload status, list and counts, so both lists and their counts follow the change.
 */
package com.accenture.auditor.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.mapper.VehicleMapper;
import com.accenture.auditor.presentation.view.ReportView;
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
import java.util.Arrays;
import java.util.List;

public class ReportPresenter extends Presenter {
    private static final String TAG = "ReportPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Public so that ReportMainPresenter can take its context and show errors through it.
     */
    public final ReportView reportView;

    /**
     * 1 renders the uncompleted items of a filtered load, 0 the completed ones, and -1 both with
     * completed first. Any other value renders nothing; the field is 0 if the setter is never
     * called.
     */
    private int reportType;
    /**
     * Optional: when null, filtered loads and status updates do not refresh counts or status.
     */
    private ReportMainPresenter reportMainPresenter;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }


    public void setReportMainPresenter(ReportMainPresenter presenter) {
        this.reportMainPresenter = presenter;
    }

    /**
     * Passes the list straight to the view, with no filtering by reportType.
     */
    public void addReports(List<ReportItem> items) {
        reportView.renderReport(items);
    }

    private void init() {
        LogUtils.d(TAG, "init: ");

    }

    public ReportPresenter(ReportView reportView, LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        this.reportView = reportView;
        init();
    }

    @Override
    protected void resume() {
        super.resume();
        LogUtils.d(TAG, "resume: ");
    }

    /**
     * The count comes from ReportMainPresenter's amount response.
     */
    public void setVehicleCount(int count) {
        reportView.renderCnt(count);
    }

    /**
     * Requests vehicles of a single final status, wrapped in a one-element list; for example, 3 is
     * sent as [3]. Each call uses a new use case instance.
     */
    public void getSelectVehicleList(int status) {
        VehicleListRequest request = new VehicleListRequest();
        request.setFinalStatus(Arrays.asList(status));
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request, (String) CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(), params);
    }


    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onNext(VehicleListResponse vehicleListResponse) {

            LogUtils.d(TAG, "VehicleListObserver onNext: " + "response=" + vehicleListResponse);

            if (vehicleListResponse.isOk()) {
                List<ReportItem> unCompletedItems = new ArrayList<>();
                List<ReportItem> completedItems = new ArrayList<>();

                VehicleMapper.transform(vehicleListResponse, reportView.context(), unCompletedItems, completedItems);

                if (1 == reportType) {
                    reportView.renderReport(unCompletedItems);
                } else if (reportType == 0) {
                    reportView.renderReport(completedItems);

                } else if (-1 == reportType) {
                    List<ReportItem> items = new ArrayList<>();
                    items.addAll(completedItems);
                    items.addAll(unCompletedItems);
                    reportView.renderReport(items);

                }
            } else {
                reportView.showError(vehicleListResponse.getMsg());
            }

            // After any response, ok or not, counts are refreshed through the main presenter when
            // one is linked.
            if (null != reportMainPresenter) {
                reportMainPresenter.getVehicleAmount();
            }

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "onError: " + "exception=" + e);
        }
    }

    /**
     * The view is told of the new status right after the request starts, without waiting for the
     * server; a failed reply only shows an error through the observer.
     */
    public void handleSelectedFinalStatus(int preStatus, int status, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: " + "status = [" + status + "], vin = [" + vin + "]");

        UpdateFinalStatusRequest request = new UpdateFinalStatusRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        request.setType(status);
        request.setPreType(preStatus);
        request.setVin(vin);
        UpdateFinalStatusUseCase.Params finalStatusParams =
                UpdateFinalStatusUseCase.Params.forUpdate(request, (String) CacheUtils.getInstance().get("token"));
        new UpdateFinalStatusUseCase().execute(new UpdateFinalStatusObserver(), finalStatusParams);

        if (reportView != null) {
            this.reportView.handleSelectedFinalStatus(status, (String) CacheUtils.getInstance().get("reportId "), vin);
        }
    }

    /**
     * The report id comes from the caller rather than the cache, and no token is attached: the
     * request object itself is the use case parameter.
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


    /**
     * On success the main presenter reloads the status table, whose chain ends in a fresh list
     * load and count request, and it also requests counts directly.
     */
    final class UpdateFinalStatusObserver extends DefaultObserver<UpdateFinalStatusResponse> {

        @Override
        public void onNext(UpdateFinalStatusResponse updateFinalStatusResponse) {
            LogUtils.d(TAG, "UpdateFinalStatusObserver onNext: " + "response=" + updateFinalStatusResponse);

            if (updateFinalStatusResponse.isOk()) {


                if (reportMainPresenter != null) {
                    reportMainPresenter.getFinalStatus();
                    reportMainPresenter.getVehicleAmount();
                }
            } else {
                reportView.showError(updateFinalStatusResponse.getMsg());

            }


        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "onError: " + "exception=" + e);
        }
    }

    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {

        /**
         * Only forwards to DefaultObserver; the result is not shown anywhere.
         */
        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "InventoryPosObserver onError: " + "exception=" + e);

        }
    }


}
