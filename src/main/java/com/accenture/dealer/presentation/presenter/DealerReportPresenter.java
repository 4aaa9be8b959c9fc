/*
 * Loads a dealer's report data through use cases and pushes the results to a DealerReportView, and
 * also sends the approve-or-reject decision for the report. Each public method builds a request
 * from the report id and token held in CacheUtils and runs a use case with one of the inner
 * observers. getFinalStatus chains on: its observer builds a status table indexed by type, caches
 * it under "finalStatus", and then calls getVehicleList. The vehicle-list observer renders the
 * final-process items and keeps both lists in reportItems. Every observer drops its response while
 * no view is set, so setDealerReportView must be called before any request.
 */
package com.accenture.dealer.presentation.presenter;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.ApproveReportRequest;
import com.accenture.common.domain.entiry.request.FinalAllRequest;
import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.ApproveReportResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.ApproveReportUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetFinalAllUseCase;
import com.accenture.common.domain.interactor.GetStatusUseCase;
import com.accenture.common.domain.interactor.GetVehicleListUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.mapper.VehicleMapper;
import com.accenture.dealer.presentation.view.DealerReportView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each request method creates a new use case and observer, so several requests can run at once;
 * responses are applied in whatever order they arrive.
 */
public class DealerReportPresenter extends Presenter {

    private static final String TAG = "DealerReportPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Stays null until setDealerReportView is called; each observer's onNext checks it first and
     * does nothing while it is null.
     */
    private DealerReportView dealerReportView;
    private Context mContext;
    /**
     * Only read and written through getRemark and setRemark; approve takes its remark as an
     * argument instead of reading this field.
     */
    private String remark = "";
    /**
     * Combined final- and past-process items from the latest successful vehicle-list response,
     * exposed through getReportItems.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();

    /**
     * The lifecycle provider goes to the base Presenter; the context is only stored here.
     */
    public DealerReportPresenter(Context context, LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
        mContext = context;
    }

    public void setDealerReportView(DealerReportView dealerReportView) {
        this.dealerReportView = dealerReportView;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The request has no fields set, only the cached token. On success, FinalStatusObserver calls
     * getVehicleList itself, so one call here loads the status table and then the report items.
     */
    public void getFinalStatus() {
        LogUtils.d(TAG, "getFinalStatus: ");

        GetStatusUseCase.Params params = GetStatusUseCase.Params.forStatus(new GetFinalStatusRequest(), (String) CacheUtils.getInstance().get("token"));
        new GetStatusUseCase().execute(new FinalStatusObserver(), params);
    }

    /**
     * approveOrRe is sent unchanged as the request type, and remark is sent as the reject reason.
     * The report id and token come from CacheUtils, so both must be cached before this call.
     */
    public void approve(int approveOrRe, String remark) {
        ApproveReportRequest approveReportRequest = new ApproveReportRequest();
        approveReportRequest.setRejectReason(remark);
        approveReportRequest.setType(approveOrRe);
        approveReportRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));

        ApproveReportUseCase.Params req = ApproveReportUseCase.Params.forApproval(approveReportRequest, (String) CacheUtils.getInstance().get("token"));
        new ApproveReportUseCase().execute(new ApproveReportObserver(), req);
    }

    public List<ReportItem> getReportItems() {
        return reportItems;
    }

    /**
     * Type 1 and no final-status filter, so the reply covers every status; the result replaces
     * reportItems.
     */
    public void getVehicleList() {
        VehicleListRequest vehicleListRequest = new VehicleListRequest();
        vehicleListRequest.setType(1);
        vehicleListRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params req = GetVehicleListUseCase.Params.forVehicleList(vehicleListRequest, (String) CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(), req);
    }

    /**
     * Unlike the other requests, the token here comes from CacheUtils.getToken() rather than from
     * get("token").
     */
    public void getFinalAll() {
        FinalAllRequest finalAllRequest = new FinalAllRequest();
        finalAllRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetFinalAllUseCase.Params params = GetFinalAllUseCase.Params.forFinal(finalAllRequest, CacheUtils.getInstance().getToken());
        GetFinalAllObserver getFinalAllObserver = new GetFinalAllObserver();
        new GetFinalAllUseCase().execute(getFinalAllObserver, params);
    }

    /**
     * Sends the same request as getVehicleList plus a one-element final-status list, for example
     * [3] for selectFinalStatus 3. It uses the same observer, so the filtered result also replaces
     * reportItems and the rendered list.
     */
    public void getSelectVehicleList(int selectFinalStatus) {
        VehicleListRequest vehicleListRequest = new VehicleListRequest();
        vehicleListRequest.setType(1);
        vehicleListRequest.setFinalStatus(Arrays.asList(selectFinalStatus));
        vehicleListRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        GetVehicleListUseCase.Params req = GetVehicleListUseCase.Params.forVehicleList(vehicleListRequest, (String) CacheUtils.getInstance().get("token"));
        new GetVehicleListUseCase().execute(new VehicleListObserver(), req);
    }

    /**
     * Turns the per-status counts into the list behind the view's status filter.
     */
    final class GetFinalAllObserver extends DefaultObserver<FinalAllResponse> {
        @Override
        public void onNext(FinalAllResponse getFinalAllResponse) {
            LogUtils.d(TAG, "GetFinalAllObserver onNext: response=" + getFinalAllResponse);
            if (DealerReportPresenter.this.dealerReportView == null)
                return;
            if (getFinalAllResponse.isOk()) {
                FinalAllResponse.Body body = getFinalAllResponse.getBody();
                // A successful response without a body shows nothing and reports no error.
                if (body == null)
                    return;
                List<FinalAllResponse.Body.FinalStatusInfoItem> finalAllDbList = body.getFinalStatusInfoList();
                if (finalAllDbList != null) {
                    // prepend an "all" entry covering every final status
                    FinalAllResponse.Body.FinalStatusInfoItem finalAllDb = new FinalAllResponse.Body.FinalStatusInfoItem();
                    finalAllDb.setFinalStatusInfo(DealerReportPresenter.this.dealerReportView.context().getString(R.string.report_filter_all));
                    // The added entry gets status 1000, the view's "all" label and
                    // body.getAllCount() as its count, and goes to index 0 so the server's items
                    // keep their order after it.
                    finalAllDb.setFinalStatus(1000);
                    finalAllDb.setFinalCount(body.getAllCount());
                    finalAllDbList.add(0, finalAllDb);
                }
                // When the response has no status list, nothing is added and showSelectFinalStatus
                // receives null.
                DealerReportPresenter.this.dealerReportView.showSelectFinalStatus(finalAllDbList);
            } else {
                DealerReportPresenter.this.dealerReportView.showError(getFinalAllResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Failures are only passed to the base observer and logged; the view is not told here.
            super.onError(exception);
            LogUtils.d(TAG, "GetFinalAllObserver onError: exception=" + exception);
        }
    }

    /**
     * Only a successful response changes the cache or shows the confirm dialog; a failed one shows
     * its message.
     */
    final class ApproveReportObserver extends DefaultObserver<ApproveReportResponse> {
        @Override
        public void onNext(ApproveReportResponse response) {
            LogUtils.d(TAG, "ApproveReportObserver onNext() called with: response = [" + response + "]");
            if (DealerReportPresenter.this.dealerReportView == null)
                return;
            if (response.isOk()) {
                // delete the cached vehicle details of this report
                CacheUtils.mBmwInfoDB.mVehicleDetial.deleteVechileDetialData((String) CacheUtils.getInstance().get("reportId "));
                // Marks the report as confirmed in the shared cache, next to clearing its vehicle
                // details.
                CacheUtils.getInstance().put("confirmReport",true);

                DealerReportPresenter.this.dealerReportView.showConfirmDialog();
                // Static flag in Constants, set after the dialog is requested.
                Constants.needshowload = true;
            } else {
                DealerReportPresenter.this.dealerReportView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ApproveReportObserver onError: exception=" + exception);
        }
    }

    /**
     * Handles replies from both getVehicleList and getSelectVehicleList.
     */
    final class VehicleListObserver extends DefaultObserver<VehicleListResponse> {
        @Override
        public void onNext(VehicleListResponse response) {
            LogUtils.d(TAG, "VehicleListObserver onNext() called with: response = [" + response + "]");
            if (DealerReportPresenter.this.dealerReportView == null)
                return;
            if (response.isOk()) {
                ArrayList<ReportItem> finalProcessList = new ArrayList<>();
                ArrayList<ReportItem> pastProcessList = new ArrayList<>();
                // The mapper fills both lists from the response; only the final-process list goes
                // to renderReport, while reportItems gets both.
                VehicleMapper.transform(response, DealerReportPresenter.this.dealerReportView.context(), finalProcessList, pastProcessList);
                DealerReportPresenter.this.dealerReportView.renderReport(finalProcessList);
                // Final-process items and then past-process items replace what earlier calls
                // stored.
                DealerReportPresenter.this.reportItems.clear();
                DealerReportPresenter.this.reportItems.addAll(finalProcessList);
                DealerReportPresenter.this.reportItems.addAll(pastProcessList);
            } else {
                DealerReportPresenter.this.dealerReportView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleListObserver onError: exception=" + exception);
        }
    }

    /**
     * The outer onNext checks the response status; an inner observer then builds the status table
     * from the response bodies.
     */
    final class FinalStatusObserver extends DefaultObserver<GetFinalStatusResponse> {
        @Override
        public void onNext(GetFinalStatusResponse getFinalStatusResponse) {
            LogUtils.d(TAG, "FinalStatusObserver onNext() called with: response = [" + getFinalStatusResponse + "]");
            if (DealerReportPresenter.this.dealerReportView == null)
                return;
            if (getFinalStatusResponse.isOk()) {
                // A successful response whose body list is null is dropped by the filter, so the
                // inner onNext never runs. The chain still completes, so the 15 placeholders are
                // cached and getVehicleList still runs.
                Observable.just(getFinalStatusResponse)
                        .filter(response -> response.getBody() != null)
                        .flatMap(response -> Observable.fromIterable(response.getBody()))
                        .subscribe(new DefaultObserver<GetFinalStatusResponse.Body>() {
                            // Holds the status table, with each body at the index given by its
                            // type; it is created anew for each response.
                            private final List<GetFinalStatusResponse.Body> statusList = new ArrayList<>();

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // Preallocates 15 empty bodies, so a type from 0 to 14 can be set
                                // directly by index.
                                for (int i = 0; i < 15; i++) {
                                    statusList.add(new GetFinalStatusResponse.Body());
                                }
                            }

                            @Override
                            public void onNext(GetFinalStatusResponse.Body body) {
                                // body.getType() is the index: the placeholder there is replaced,
                                // so the table keeps its size and other positions do not move.
                                if (body.getType() < statusList.size()) {
                                    statusList.set(body.getType(), body);
                                } else {
                                    // A type equal to the current size appends the body at the
                                    // end, which grows the table by one.
                                    statusList.add(body.getType(), body);
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                //cache final status data.
                                CacheUtils.getInstance().put("finalStatus", statusList);
                                // Loading the vehicle list only after the status table is cached
                                // keeps these two steps in order.
                                DealerReportPresenter.this.getVehicleList();
                            }

                            @Override
                            public void onError(Throwable exception) {
                                super.onError(exception);
                                // On an error in the stream, nothing is cached and getVehicleList
                                // is not called.
                                LogUtils.e(TAG, "FinalStatusObserver GetFinalStatusResponse onError: exception" + exception);
                            }
                        });

            } else {
                DealerReportPresenter.this.dealerReportView.showError(getFinalStatusResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            // The failure is only passed to the base observer and logged; the view is not told and
            // the vehicle list is not loaded.
            LogUtils.d(TAG, "VehicleListObserver onError: exception=" + exception);
        }
    }


}
