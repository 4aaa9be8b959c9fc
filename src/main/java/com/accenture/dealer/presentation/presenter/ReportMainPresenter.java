/*
 * Coordinates a report screen split into an uncompleted and a completed ReportPresenter.
 * getFinalStatus fetches the final-status definitions, caches them under "finalStatus" in a list
 * indexed by type, and then calls getReportVehicleList. Its VehicleListObserver maps the vehicles
 * into completed and uncompleted items and hands each set to the matching sub-presenter. It also
 * keeps a combined copy in itemList and then calls getVehicleAmount, whose observer pushes the two
 * counts to the same sub-presenters. The view and both sub-presenters must be set through their
 * setters before responses arrive, because these observers use them without null checks.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.request.GetVehicleAmountRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.GetVehicleAmountResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetStatusUseCase;
import com.accenture.common.domain.interactor.GetVehicleAmountUseCase;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.mapper.VehicleMapper;
import com.accenture.dealer.presentation.view.ReportMainView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class ReportMainPresenter extends Presenter {

    private static final String TAG = "ReportMainPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Returned as-is by getVehicleList, so callers holding it see later reloads in the same
     * object; it is empty until the first successful vehicle-list response.
     */
    private final List<ReportItem> itemList = new ArrayList<>();
    /**
     * Used by getReportVehicleList for every load and disposed in destroy.
     */
    private final GetVehicleListUseCase getVehicleListUseCase = new GetVehicleListUseCase();
    /**
     * Besides receiving uncompleted items and counts, its reportView supplies the Context for
     * mapping and shows vehicle-list errors.
     */
    private ReportPresenter uncompletedReport;
    private ReportPresenter completedReport;
    private ReportMainView reportMainView;

    /**
     * 获取最终状态
     */
    public void getFinalStatus() {
        LogUtils.d(TAG, "getFinalStatus: ");
        GetFinalStatusRequest request = new GetFinalStatusRequest();
        String token = (String) CacheUtils.getInstance().get("token");
        GetStatusUseCase.Params params = GetStatusUseCase.Params.forStatus(request, token);
        // A new use case is created per call; destroy only disposes the vehicle-list use case.
        GetStatusUseCase getStatusUseCase = new GetStatusUseCase();
        getStatusUseCase.execute(new FinalStatusObserver(), params);
    }

    public void getVehicleAmount() {
        GetVehicleAmountRequest request = new GetVehicleAmountRequest();
        // The report id is read from the shared cache under the key exactly as written, so a value
        // must be stored under that key before this runs.
        request.setReportId((String) CacheUtils.getInstance()
                .get("reportId "));
        String token = (String) CacheUtils.getInstance().get("token");
        GetVehicleAmountUseCase.Params params = GetVehicleAmountUseCase.Params.forVehicleAmount(request, token);
        GetVehicleAmountUseCase getVehicleAmountUseCase = new GetVehicleAmountUseCase();
        getVehicleAmountUseCase.execute(new VehicleAmountObserver(), params);
    }

    public List<ReportItem> getVehicleList() {
        return itemList;
    }

    public void setReportMainView(ReportMainView reportMainView) {
        this.reportMainView = reportMainView;
    }

    public ReportMainPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    @Override
    protected void destroy() {
        super.destroy();
        getVehicleListUseCase.dispose();
    }

    public void setUncompletedReport(ReportPresenter uncompletedReport) {
        this.uncompletedReport = uncompletedReport;
    }

    public void setCompletedReport(ReportPresenter completedReport) {
        this.completedReport = completedReport;
    }

    /**
     * 获取车辆列表
     */
    public void getReportVehicleList() {
        VehicleListRequest request = new VehicleListRequest();
        // Every load from this presenter uses type 2; the search presenter leaves the type unset
        // and sends keywords instead.
        request.setType(2);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        String token = (String) CacheUtils.getInstance().get("token");
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request, token);
        // Each load reuses the same field instance, which destroy disposes.
        getVehicleListUseCase.execute(new VehicleListObserver(), params);
    }

    final class VehicleAmountObserver extends DefaultObserver<GetVehicleAmountResponse> {

        @Override
        public void onNext(GetVehicleAmountResponse getVehicleAmountResponse) {

            // A success with a null body changes nothing; a failure goes to the main view, not to
            // either sub-presenter.
            if (getVehicleAmountResponse.isOk()) {
                GetVehicleAmountResponse.Body body = getVehicleAmountResponse.getBody();
                if (body != null) {
                    // The undone amount goes to the uncompleted side and the done amount to the
                    // completed side; both sub-presenters must be set, or this throws a
                    // NullPointerException.
                    uncompletedReport.setVehicleCount(body.getUndoneAmount());
                    completedReport.setVehicleCount(body.getDoneAmount());
                }
            } else {
                reportMainView.showError(getVehicleAmountResponse.getMsg());
            }

        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleAmountObserver onError: exception=" + exception);
        }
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
                // VehicleMapper fills the two empty lists passed in; the Context comes from the
                // uncompleted sub-presenter's view.
                VehicleMapper.transform(vehicleListResponse, uncompletedReport.reportView.context(), complete, uncompleted);
                // Each sub-presenter forwards its list straight to its own view's renderReport.
                uncompletedReport.addReports(uncompleted);
                completedReport.addReports(complete);

                // The list holds the latest response only: completed items first, then uncompleted
                // ones.
                itemList.clear();
                itemList.addAll(complete);
                itemList.addAll(uncompleted);
            } else {
                // A failed list response is shown on the uncompleted sub-presenter's view, not on
                // reportMainView.
                uncompletedReport.reportView.showError(vehicleListResponse.getMsg());
            }
            // Called after both a successful and a failed list response, so the counts reload
            // either way; it is not called when the stream ends in onError.
            getVehicleAmount();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }

    /**
     * 最终状态监听器
     */
    final class FinalStatusResponseObserver extends DefaultObserver<GetFinalStatusResponse.Body> {

        static final int MAX_SIZE = 15;
        private final List<GetFinalStatusResponse.Body> statusList = new ArrayList<>();

        FinalStatusResponseObserver() {
            for (int i = 0; i < MAX_SIZE; i++) {
                statusList.add(null);
            }
        }

        @Override
        public void onNext(GetFinalStatusResponse.Body body) {
            statusList.add(body.getType(), body);
        }


        @Override
        public void onComplete() {
            super.onComplete();
            // 保存最终状态集合
            CacheUtils.getInstance().put("finalStatus", statusList);
            getVehicleList();
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.e(TAG, "FinalStatusObserver GetFinalStatusResponse onError: exception" + exception);
        }
    }

    /**
     * 最终状态监听器
     */
    final class FinalStatusObserver extends DefaultObserver<GetFinalStatusResponse> {
        @Override
        public void onNext(GetFinalStatusResponse response) {
            if (response.isOk()) {
                // A response that is not ok starts nothing: no error is shown and the vehicle list
                // is not loaded. When ok, Observable.just emits on the current thread and each
                // body element goes to the inner observer one by one. A null body is filtered out,
                // so the stream completes empty: the cache then receives only the 15 placeholders,
                // and the vehicle list still loads.
                Observable.just(response)
                        .filter(it -> it.getBody() != null)
                        .flatMap(it -> Observable.fromIterable(it.getBody()))
                        .subscribe(new DefaultObserver<GetFinalStatusResponse.Body>() {

                            // Element i holds the status whose getType() is i, or an empty Body
                            // placeholder when no such status arrived.
                            private final List<GetFinalStatusResponse.Body> statusList = new ArrayList<>();

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // 15 empty placeholders let onNext accept types from 0 to
                                // 15; a larger type throws IndexOutOfBoundsException.
                                for (int i = 0; i < 15; i++) {
                                    statusList.add(new GetFinalStatusResponse.Body());
                                }
                            }

                            @Override
                            public void onNext(GetFinalStatusResponse.Body body) {
                                // Example: for types 3 and 15, type 3 is below the size of 15 and
                                // replaces the placeholder at index 3. Type 15 equals the size, so
                                // add appends it at index 15 and the size becomes 16. A repeated
                                // type below the size overwrites the earlier one.
                                if (body.getType() < statusList.size()) {
                                    statusList.set(body.getType(), body);
                                } else {
                                    statusList.add(body.getType(), body);
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // 保存最终状态集合
                                CacheUtils.getInstance().put("finalStatus", statusList);
                                // The vehicle list is requested only after the statuses are
                                // cached; if this inner stream errors, onComplete is not reached
                                // and the list is not loaded.
                                getReportVehicleList();
                            }

                            @Override
                            public void onError(Throwable exception) {
                                super.onError(exception);
                                LogUtils.e(TAG, "FinalStatusObserver GetFinalStatusResponse onError: exception" + exception);
                            }
                        });
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.e(TAG, "FinalStatusObserver onError: exception" + exception);
        }
    }

}
