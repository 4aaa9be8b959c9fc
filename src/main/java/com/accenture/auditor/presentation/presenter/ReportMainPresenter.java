/*
 * Drives the report screen's loading chain. getFinalStatus fetches the status table and caches it
 * under "finalStatus", then requests the report's vehicle list. That list's observer splits the
 * vehicles into two groups for the two ReportPresenter instances and then asks for the done and
 * undone counts. getFinalAll separately fetches per-status totals for a filter picker on the
 * ReportMainView. Every request reads its token and report id from the CacheUtils singleton. The
 * two presenters and the view are set from outside and read by the observers, so they must be
 * assigned before any response arrives.
 */
package com.accenture.auditor.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.mapper.VehicleMapper;
import com.accenture.auditor.presentation.view.ReportMainView;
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
     * Targets of the list and count results, set through setUncompletedReport and
     * setCompletedReport; VehicleListObserver and VehicleAmountObserver call into both with no
     * null check.
     */
    private ReportPresenter uncompletedReport, completedReport;

    /**
     * Held as a field, unlike the other use cases that are built per call, so that destroy can
     * dispose it.
     */
    private final GetVehicleListUseCase getVehicleListUseCase = new GetVehicleListUseCase();
    /**
     * Combined result of the last successful list load: the uncompleted group from VehicleMapper
     * followed by the completed group.
     */
    private final List<ReportItem> itemList = new ArrayList<>();
    /**
     * GetFinalAllObserver checks it for null, but VehicleAmountObserver's not-ok branch uses it
     * directly, so it must be set before a count request can fail.
     */
    private ReportMainView reportMainView;

    public ReportMainPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
        init();
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
    }

    /**
     * Only the success path continues the chain: on a not-ok response FinalStatusObserver shows
     * nothing and the vehicle list is never requested.
     */
    public void getFinalStatus() {
        LogUtils.d(TAG, "getFinalStatus: ");
        GetFinalStatusRequest request = new GetFinalStatusRequest();
        GetStatusUseCase.Params params = GetStatusUseCase.Params.forStatus(request, (String) CacheUtils.getInstance().get("token"));
        new GetStatusUseCase().execute(new FinalStatusObserver(), params);
    }

    /**
     * Called at the end of every vehicle list response, ok or not, and after a successful status
     * update in ReportPresenter.
     */
    public void getVehicleAmount() {
        GetVehicleAmountRequest request = new GetVehicleAmountRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleAmountUseCase.Params params = GetVehicleAmountUseCase.Params.forVehicleAmount(request, (String) CacheUtils.getInstance().get("token"));
        new GetVehicleAmountUseCase().execute(new VehicleAmountObserver(), params);
    }

    public List<ReportItem> getVehicleList() {
        return itemList;
    }

    public void setReportMainView(ReportMainView reportMainView) {
        this.reportMainView = reportMainView;
    }

    /**
     * Disposes only the shared list use case; use cases created inside the other calls are not
     * held by this class.
     */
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
     * Uses the shared use case field, so this load is the one destroy can dispose.
     */
    public void getReportVehicleList() {
        VehicleListRequest request = new VehicleListRequest();
        request.setType(2);
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params params = GetVehicleListUseCase.Params.forVehicleList(request, (String) CacheUtils.getInstance().get("token"));
        getVehicleListUseCase.execute(new VehicleListObserver(), params);
    }

    /**
     * Takes the token through CacheUtils.getToken rather than the raw "token" entry that the other
     * requests read.
     */
    public void getFinalAll() {
        FinalAllRequest finalAllRequest = new FinalAllRequest();
        finalAllRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetFinalAllUseCase.Params params = GetFinalAllUseCase.Params.forFinal(finalAllRequest, CacheUtils.getInstance().getToken());
        GetFinalAllObserver getFinalAllObserver = new GetFinalAllObserver();
        new GetFinalAllUseCase().execute(getFinalAllObserver
                , params);
    }

    /**
     * Turns per-status totals into the entries for the status filter picker.
     */
    final class GetFinalAllObserver extends DefaultObserver<FinalAllResponse> {

        @Override
        public void onNext(FinalAllResponse finalAllResponse) {
            LogUtils.d(TAG, "GetFinalAllObserver onNext: " + "response=" + finalAllResponse);
            // Without a view there is nothing to show and no context for the label string, so the
            // response is dropped.
            if (null == reportMainView) {
                return;
            }
            if (finalAllResponse.isOk()) {
                FinalAllResponse.Body body = finalAllResponse.getBody();
                // A null body ends here without calling the view at all.
                if (body == null) {
                    return;
                }
                List<FinalAllResponse.Body.FinalStatusInfoItem> finalStatusInfoList = body.getFinalStatusInfoList();
                if (finalStatusInfoList != null) {
                    // Prepend an "all" entry covering every final status
                    FinalAllResponse.Body.FinalStatusInfoItem item = new FinalAllResponse.Body.FinalStatusInfoItem();
                    item.setFinalStatusInfo(reportMainView.context().getString(R.string.report_filter_all));
                    item.setFinalStatus(1000);
                    // The count is the response's overall total. For example, with allCount 8 and
                    // two status rows, the picker receives three entries: this one first, showing
                    // 8, then the two rows.
                    item.setFinalCount(body.getAllCount());
                    finalStatusInfoList.add(0, item);
                }
                // Also reached when the body has no status list, in which case the view receives
                // null.
                reportMainView.showSelectFinalStatus(finalStatusInfoList);

            } else {
                reportMainView.showError(finalAllResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "GetFinalAllObserver onError: " + "exception=" + e);
        }
    }

    final class VehicleAmountObserver extends DefaultObserver<GetVehicleAmountResponse> {
        @Override
        public void onNext(GetVehicleAmountResponse amountResponse) {
            if (amountResponse.isOk()) {
                GetVehicleAmountResponse.Body body = amountResponse.getBody();
                if (body == null) return;
                // Undone counts go to uncompletedReport and done counts to completedReport; a null
                // body skips both.
                uncompletedReport.setVehicleCount(body.getUndoneAmount());
                completedReport.setVehicleCount(body.getDoneAmount());
            } else {
                reportMainView.showError(amountResponse.getMsg());
            }

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "VehicleAmountObserver onError: " + "exception=" + e);
        }
    }

    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {

        @Override
        public void onNext(VehicleListResponse vehicleListResponse) {

            LogUtils.d(TAG, "VehicleListObserver onNext: " + "response=" + vehicleListResponse);

            if (vehicleListResponse.isOk()) {
                List<ReportItem> unCompletedItems = new ArrayList<>();
                List<ReportItem> completedItems = new ArrayList<>();

                // Takes the context from uncompletedReport's view, so that presenter must be set
                // before this response arrives.
                VehicleMapper.transform(vehicleListResponse, uncompletedReport.reportView.context(), unCompletedItems, completedItems);

                uncompletedReport.addReports(completedItems);
                completedReport.addReports(unCompletedItems);

                // itemList holds the latest response only, and the list returned by
                // getVehicleList() is this same live instance.
                itemList.clear();
                itemList.addAll(unCompletedItems);
                itemList.addAll(completedItems);
            } else {
                // Errors are shown only on the uncompleted report's view.
                uncompletedReport.reportView.showError(vehicleListResponse.getMsg());
            }

            // Runs after both success and failure, so the counts are refreshed however the list
            // load went.
            getVehicleAmount();

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.d(TAG, "onError: " + "exception=" + e);
        }
    }

    final class FinalStatusObserver extends DefaultObserver<GetFinalStatusResponse> {
        @Override
        public void onNext(GetFinalStatusResponse finalStatusResponse) {
            // A not-ok response is dropped silently: no error is shown and the chain stops here.
            if (finalStatusResponse.isOk()) {
                // Flattens the body list into single items with no scheduler, so it runs on the
                // calling thread. If the body is null, the filter drops it and the stream
                // completes empty. onComplete still caches the placeholder-only table and loads
                // the vehicle list.
                Observable.just(finalStatusResponse).filter(
                        resp -> resp.getBody() != null
                ).flatMap(
                        resp -> Observable.fromIterable(resp.getBody())
                ).subscribe(new DefaultObserver<GetFinalStatusResponse.Body>() {

                    // Status table indexed by each item's type value.
                    private final List<GetFinalStatusResponse.Body> statusList = new ArrayList<>();


                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Pre-fill placeholders so entries can be inserted at their type index
                        for (int i = 0; i < 15; i++) {
                            statusList.add(new GetFinalStatusResponse.Body());
                        }
                    }

                    @Override
                    public void onNext(GetFinalStatusResponse.Body info) {
                        // List.set(index, element) replaces the placeholder at the type index, so
                        // the table keeps its size and other positions do not move.
                        if (info.getType() < statusList.size()) {
                            statusList.set(info.getType(), info);
                        } else {
                            // A type at or past the current size is inserted at that index. For
                            // example, type 15 on the 15-entry table lands at index 15 and the
                            // table grows to 16.
                            statusList.add(info.getType(), info);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        // Cached only on completion, so this response's table is stored once it is
                        // fully filled.
                        CacheUtils.getInstance().put("finalStatus", statusList);

                        // Request the report vehicle list
                        getReportVehicleList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.e(TAG, "FinalStatusObserver GetFinalStatusResponse onError: " + "exception" + e);

                    }
                });
            }


        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtils.e(TAG, "FinalStatusObserver onError: " + "exception" + e);

        }
    }
}
