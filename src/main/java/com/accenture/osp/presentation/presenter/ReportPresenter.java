/*
 * Serves one list of report items, chosen by reportType as completed, uncompleted or both, and
 * sends edits made in that list to the server. getSelectVehicleList fetches vehicles for one
 * final-status category and renders the matching group. handleSelectedFinalStatus sends a category
 * change and updates the view at once, and on a successful reply asks the main presenter to
 * refresh categories and counts. ReportMainPresenter also pushes items and counts in through
 * addReports and setVehicleCount, so both paths render into the same view.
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
import com.accenture.osp.presentation.view.ReportView;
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
     * Public so ReportMainPresenter can reach the view for the mapping context and for error
     * messages.
     */
    public final ReportView reportView;
    /**
     * Optional back-reference; when null, no amounts or categories are refreshed after list or
     * update replies.
     */
    private ReportMainPresenter reportMainPresenter;

    /**
     * Defaults to 0, so the uncompleted group is rendered until setReportType changes it.
     */
    private int reportType;
    // DOWN_COMPLETED(1), UNDOWN_COMPLETED(0) , ALL(-1)

    public ReportPresenter(ReportView reportView, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        this.reportView = reportView;
        init();
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setReportMainPresenter(ReportMainPresenter reportMainPresenter) {
        this.reportMainPresenter = reportMainPresenter;
    }

    /**
     * Hands the list straight to the view's renderReport; nothing is kept in this presenter.
     */
    public void addReports(List<ReportItem> reportList) {
        reportView.renderReport(reportList);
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
     * 未完成分类分页数量
     *
     * @param vehicleCount 各个分类分页数量
     */
    public void setVehicleCount(int vehicleCount) {
        reportView.renderCnt(vehicleCount);
    }

    /**
     * @param finalStatus 已选择终检分类
     */
    public void getSelectVehicleList(int finalStatus) {
        VehicleListRequest request = new VehicleListRequest();

        // Filters by exactly one category, wrapped as a one-element list; no type is set, unlike
        // the main presenter's list request.
        request.setFinalStatus(Arrays.asList(new Integer[]{finalStatus}));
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
     * @param previousFinalStatus 修改前的分类
     * @param status              修改后的分类
     * @param vin                 车架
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
        // The view is told of the change right after the request is sent, without waiting for the
        // reply. It therefore shows the new category even if the server later rejects it, and a
        // rejection only shows an error.
        updateFinalStatusUseCase.execute(new UpdateFinalStatusObserver(), params);

        if (reportView != null) {
            // Passes the cached report id rather than a caller-supplied one.
            reportView.handleSelectedFinalStatus(status, (String) CacheUtils.getInstance().get
                            ("reportId "),
                    vin);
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
        // The request object goes to execute directly rather than wrapped in Params, and the
        // report id is the argument, not the cached value.
        useCase.execute(new InventoryPosObserver(), inventoryPoseRequest);
    }


    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {
        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            // Only the default handling runs, so a successful position update triggers no refresh.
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
            LogUtils.d(TAG, "onError: exception=" + exception);
        }

        @Override
        public void onNext(VehicleListResponse response) {
            LogUtils.d(TAG, "VehicleListObserver onNext: response=" + response);
            if (response.isOk()) {
                ArrayList<ReportItem> completedList = new ArrayList<>();
                ArrayList<ReportItem> uncompletedList = new ArrayList<>();

                VehicleMapper.transform(response, reportView.context(),  completedList, uncompletedList);

                // Values other than 1, 0 and -1 match no branch, so nothing is rendered, though
                // the amount refresh below still runs.
                if (1 == reportType) {
                    reportView.renderReport(completedList);
                } else if (0 == reportType) {
                    reportView.renderReport(uncompletedList);
                } else if (-1 == reportType) {

                    // The combined list puts uncompleted items first, the reverse of the main
                    // presenter's itemList.
                    List<ReportItem> allList = new ArrayList<>();
                    allList.addAll(uncompletedList);
                    allList.addAll(completedList);

                    reportView.renderReport(allList);
                }
            } else {
                reportView.showError(response.getMsg());
            }

            // Runs after both ok and failed replies, but not after onError.
            if (reportMainPresenter != null) {
                reportMainPresenter.getVehicleAmount();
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
                if (reportMainPresenter != null) {
                    // getFinalStatus itself ends by requesting the vehicle list and amounts, so
                    // this refreshes the main presenter's lists as well as its counts.
                    reportMainPresenter.getFinalStatus();
                    reportMainPresenter.getVehicleAmount();
                }
            } else {
                reportView.showError(response.getMsg());
            }
        }
    }

}
