/*
 * Drives the top report screen through a chain of server calls that share the cached token and
 * report id. getFinalStatus fetches the final-inspection categories, caches them under
 * "finalStatus" and then starts getReportVehicleList. That reply is split into completed and
 * uncompleted items, which are handed to the two ReportPresenter instances and kept in itemList.
 * Next, getVehicleAmount pushes the per-group counts to the same two presenters. getFinalAll runs
 * on its own and feeds the category picker on the main view, and the two ReportPresenter
 * references must be set before list or amount replies arrive because those observers use them
 * unchecked.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.FinalAllRequest;
import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.request.GetVehicleAmountRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.GetVehicleAmountResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetFinalAllUseCase;
import com.accenture.common.domain.interactor.GetStatusUseCase;
import com.accenture.common.domain.interactor.GetVehicleAmountUseCase;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.mapper.VehicleMapper;
import com.accenture.osp.presentation.view.ReportMainView;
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
     * Held as a field, unlike the other use cases built per call, so destroy can dispose it; every
     * call to getReportVehicleList reuses this one instance.
     */
    private final GetVehicleListUseCase getVehicleListUseCase = new GetVehicleListUseCase();
    /**
     * Holds the latest successful vehicle-list response: completed items first, then
     * uncompleted. Each response replaces the entries of the one before.
     */
    private final List<ReportItem> itemList = new ArrayList<>();
    /**
     * Receives error messages from the amount request and the category list from getFinalAll; set
     * through setReportMainView.
     */
    private ReportMainView reportMainView;
    /**
     * Receives uncompleted items and the undone count; its reportView also supplies the mapping
     * context and shows vehicle-list errors.
     */
    private ReportPresenter uncompletedReport;
    /**
     * Receives completed items and the done count.
     */
    private ReportPresenter completedReport;

    public ReportMainPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }


    /**
     * 获取终检分类
     */
    public void getFinalStatus() {
        LogUtils.d(TAG, "getFinalStatus: ");
        // The token is read from the shared cache at call time, so it must already be stored
        // there; the request is sent with no fields set.
        GetStatusUseCase.Params params = GetStatusUseCase.Params
                .forStatus(new GetFinalStatusRequest(), (String) CacheUtils.getInstance().get("token"));
        GetStatusUseCase useCase = new GetStatusUseCase();

        useCase.execute(new FinalStatusObserver(), params);
    }

    /**
     * 获取车辆数量
     */
    public void getVehicleAmount() {
        GetVehicleAmountRequest request = new GetVehicleAmountRequest();
        // Reads the report id under the "reportId " key, trailing space included, the same key the
        // other cached-id requests in these presenters use.
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));

        GetVehicleAmountUseCase.Params params = GetVehicleAmountUseCase.Params
                .forVehicleAmount(request, (String) CacheUtils.getInstance().get("token"));
        GetVehicleAmountUseCase useCase = new GetVehicleAmountUseCase();

        useCase.execute(new VehicleAmountObserver(), params);
    }

    /**
     * Returns the live list rather than a copy, so callers see it refilled on the next
     * vehicle-list reply.
     */
    public List<ReportItem> getVehicleList() {
        return itemList;
    }

    public void setReportMainView(ReportMainView reportMainView) {
        this.reportMainView = reportMainView;
    }

    @Override
    protected void destroy() {
        super.destroy();
        // The field-held use case is the one this presenter keeps a reference to, so it is the one
        // disposed here.
        getVehicleListUseCase.dispose();
    }

    public void setUncompletedReport(ReportPresenter uncompletedReport) {
        this.uncompletedReport = uncompletedReport;
    }

    public void setCompletedReport(ReportPresenter completedReport) {
        this.completedReport = completedReport;
    }

    public void getReportVehicleList() {
        VehicleListRequest request = new VehicleListRequest();
        // Type 2 is sent as given; the per-category request in ReportPresenter sets a final-status
        // list instead of a type.
        request.setType(2);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));

        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params
                .forVehicleList(request, (String) CacheUtils.getInstance().get("token"));
        getVehicleListUseCase.execute(new VehicleListObserver(), params);
    }

    final class FinalStatusObserver extends DefaultObserver<GetFinalStatusResponse> {
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.e(TAG, "FinalStatusObserver onError: exception" + exception);
        }

        @Override
        public void onNext(GetFinalStatusResponse response) {
            // A failed status reply ends the chain here: nothing is cached, and neither the
            // vehicle list nor the amounts are requested.
            if (response.isOk()) {
                // Re-emits the body entries one by one into a fresh inner observer, so each reply
                // builds its own status list. When the body is null, the filter drops the only
                // item and the stream completes empty. onComplete then still caches the 15 blank
                // entries and requests the vehicle list.
                Observable.just(response)
                        .filter(s -> s.getBody() != null)
                        .flatMap(s -> Observable.fromIterable(s.getBody()))
                        .subscribe(new DefaultObserver<GetFinalStatusResponse.Body>() {
                            private final List<GetFinalStatusResponse.Body> statusList = new ArrayList<>();

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // Pre-fills 15 empty entries so that onNext below can replace
                                // the entry at a type index from 0 to the current size.
                                for (int i = 0; i < 15; i++) {
                                    statusList.add(new GetFinalStatusResponse.Body());
                                }
                            }

                            @Override
                            public void onError(Throwable exception) {
                                super.onError(exception);
                                LogUtils.e(TAG, "FinalStatusObserver GetFinalStatusResponse" +
                                        " onError: exception" + exception);
                            }

                            @Override
                            public void onNext(GetFinalStatusResponse.Body value) {
                                // Replaces the entry at position getType(), or appends when the
                                // type equals the current size. For example, if the list holds 15
                                // entries and a body has type 3, it replaces index 3 and the size
                                // stays 15. A type below zero or above the current size throws.
                                if (value.getType() < statusList.size()) {
                                    statusList.set(value.getType(), value);
                                } else {
                                    statusList.add(value.getType(), value);
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // Caches the position-indexed list, then continues the chain with
                                // the vehicle list, whose reply in turn requests the amounts.
                                CacheUtils.getInstance().put("finalStatus", statusList);
                                getReportVehicleList();
                            }
                        });
            }
        }
    }

    final class VehicleAmountObserver extends DefaultObserver<GetVehicleAmountResponse> {

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleAmountObserver onError: exception=" + exception);
        }

        @Override
        public void onNext(GetVehicleAmountResponse response) {
            if (response.isOk()) {
                GetVehicleAmountResponse.Body body = response.getBody();
                if (body != null) {
                    // Undone goes to the uncompleted presenter and done to the completed one; a
                    // null body leaves both counts as they were.
                    uncompletedReport.setVehicleCount(body.getUndoneAmount());
                    completedReport.setVehicleCount(body.getDoneAmount());
                }
            } else {
                // Unlike the success path, this uses reportMainView, so it must have been set
                // before a failed reply arrives.
                reportMainView.showError(response.getMsg());
            }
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
                // Mapping fills the two lists passed in; the context comes from the uncompleted
                // presenter's view.
                VehicleMapper.transform(response, uncompletedReport.reportView.context(), completedList, uncompletedList);
                uncompletedReport.addReports(uncompletedList);
                completedReport.addReports(completedList);
                // Cleared only on success, so a failed reply leaves the previous items in place.
                itemList.clear();
                itemList.addAll(completedList);
                itemList.addAll(uncompletedList);
            } else {
                uncompletedReport.reportView.showError(response.getMsg());
            }
            // Runs whether or not the reply was ok, so counts refresh after every vehicle-list
            // reply, but not after onError.
            getVehicleAmount();
        }
    }

    final class GetFinalAllObserver extends DefaultObserver<FinalAllResponse> {

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "GetFinalAllObserver onError: exception=" + exception);
        }

        @Override
        public void onNext(FinalAllResponse response) {
            LogUtils.d(TAG, "GetFinalAllObserver onNext: response=" + response);
            // Drops the reply when no view is attached, which also keeps the context lookup below
            // from failing.
            if (reportMainView == null) {
                return;
            }
            if (response.isOk()) {
                FinalAllResponse.Body body = response.getBody();
                if (body == null) {
                    return;
                }
                List<FinalAllResponse.Body.FinalStatusInfoItem> finalStatusInfoList =
                        body.getFinalStatusInfoList();
                if (finalStatusInfoList != null) {

                    FinalAllResponse.Body.FinalStatusInfoItem item =
                            new FinalAllResponse.Body.FinalStatusInfoItem();
                    // Prepends a synthetic "all" entry with status 1000 and the body's total
                    // count. For example, categories A and B with an all count of 30 become
                    // [all(1000, 30), A, B]. This changes the list held by the response body
                    // itself.
                    item.setFinalStatusInfo(reportMainView.context().getString(R.string.report_filter_all));
                    item.setFinalStatus(1000);
                    item.setFinalCount(body.getAllCount());
                    finalStatusInfoList.add(0, item);

                }
                // A null category list is passed on as null, without the "all" entry.
                reportMainView.showSelectFinalStatus(finalStatusInfoList);
            } else {
                reportMainView.showError(response.getMsg());
            }
        }
    }

    public void getFinalAll() {
        FinalAllRequest request = new FinalAllRequest();
        // Uses the same report-id key as the other requests, but the token here comes from the
        // cache's getToken accessor rather than the "token" key.
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));

        GetFinalAllUseCase.Params params = GetFinalAllUseCase.Params
                .forFinal(request, CacheUtils.getInstance().getToken());
        GetFinalAllObserver observer = new GetFinalAllObserver();
        GetFinalAllUseCase useCase = new GetFinalAllUseCase();

        useCase.execute(observer, params);
    }
}
