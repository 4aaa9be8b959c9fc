/*
 * Turns server responses into home-screen list items. The first transform filters a dealer report
 * list down to status-4 reports and puts a title item ahead of them. Each report becomes a plan
 * item with its auditors, with the major auditor first, and a commit flag checked against the
 * cached "user". The second transform wraps vehicle-check entries with info status 0 or 2 as
 * pending items under a type-4 title, and sends a signal-info query for every entry through
 * getDetailInfo. Observable.fromIterable with no scheduler emits synchronously on subscribe, so
 * each returned list is already filled.
 */
package com.accenture.dealer.presentation.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.QueryVehicleSignalInfoUseCase;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.model.HomeAuditTitleItem;
import com.accenture.dealer.presentation.model.HomePendingItem;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class ReportMapper {

    private static final String TAG = "ReportMapper";

    static {
        // Runs once when the class loads and turns on debug logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Needs a response with a non-null body; only the report list inside it may be null.
     */
    public List<HomeAuditItem> transform(final ReportListResponse appReportList, Context context) {
        Preconditions.checkNotNull(appReportList);
        Preconditions.checkNotNull(context);

        List<HomeAuditItem> viewModelList = new ArrayList<>();
        List<ReportListResponse.Body.AppReportInfo> reportList = appReportList.getBody().getDealerReportList();
        // A null or empty report list gives an empty list with no title item.
        if (reportList == null || reportList.isEmpty()) {
            return viewModelList;
        }

        HomeAuditTitleItem titleItem = new HomeAuditTitleItem(context.getString(R.string.home_dealer_report));
        titleItem.isToday = true;
        viewModelList.add(titleItem);

        // Only reports with status 4 pass, so a list made only of other statuses yields just the
        // title item.
        Observable.fromIterable(reportList)
                .filter(item -> 4 == item.getReportStatus())
                .map(report -> {
                    HomeAuditPlanItem viewModel = new HomeAuditPlanItem();
                    viewModel.reportTitle = report.getReportName();
                    boolean isInvoice = report.getInvoiceCheckStatus() == 1;
                    // The invoice tip is set only when invoiceCheckStatus is 1; otherwise it is
                    // empty.
                    viewModel.tip = isInvoice ? context.getString(R.string.home_invoice_check) : "";
                    viewModel.quantity = report.getVehicleAmount();
                    viewModel.location = report.getDealerName();
                    viewModel.auditPatternStatus = report.getAuditPatternStatus();
                    // Fills the auditors list that handleReportStatus reads at index 0.
                    handleAuditorInfoList(report, viewModel);
                    // handle report status
                    viewModel.reportStatus = report.getReportStatus();

                    //安全箱信息汇总
                    viewModel.safeBoxStatus = report.getSafeBoxStatus();
                    viewModel.safeBoxBindStatus = report.getSafeBoxBindStatus();

                    //报告信息
                    viewModel.todayReport = report;
                    viewModel.locations = report.getLocationList();
                    viewModel.rejectedReason = report.getRejectReason();
                    if (2 == viewModel.reportStatus) {
                        viewModel.isRejected = true;
                    }

                    // Must run after handleAuditorInfoList, because it reads the first auditor.
                    handleReportStatus(viewModel);
                    return viewModel;
                })
                .subscribe(viewModelList::add);

        return viewModelList;
    }

    /**
     * Sets canCommit only for status 3 when the first auditor is major and its name equals the
     * cached user's name. A status-3 item needs at least one auditor and a cached "user".
     */
    private void handleReportStatus(HomeAuditPlanItem viewModel) {
        if (3 == viewModel.reportStatus) {
            HomeAuditPlanItem.Auditor major = viewModel.auditors.get(0);
            if (major.isMajor) {
                LoginResponse.Body.User user = (LoginResponse.Body.User) CacheUtils
                        .getInstance().get("user");
                if (TextUtils.equals(major.name, user.getUserName())) {
                    viewModel.canCommit = true;
                }
            }
        }
    }

    /**
     * Maps auditors of type 1 to major and puts each major auditor at index 0; all others are
     * appended. Example: types [2, 1, 2] for A, B, C give [A], then [B, A], then [B, A, C]. If
     * there are two majors, the later one ends up first.
     */
    private void handleAuditorInfoList(ReportListResponse.Body.AppReportInfo report, HomeAuditPlanItem viewModel) {
        Observable.fromIterable(report.getAuditorInfoList())
                .map(auditorInfo -> {
                    HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                    auditor.name = auditorInfo.getUserName();
                    auditor.isMajor = auditorInfo.getType() == 1;
                    return auditor;
                })
                .subscribe(auditor -> {
                    if (auditor.isMajor) {
                        viewModel.auditors.add(0, auditor);
                    } else {
                        viewModel.auditors.add(auditor);
                    }
                });
    }

    /**
     * Preserves input order among pending entries and returns an empty list when none have status
     * 0 or 2.
     */
    public List<HomeAuditItem> transform(List<QueryNoSignalListResponse.VehicleCheckInfoBean> vehicleCheckInfoBeanList) {
        List<HomeAuditItem> modelList = new ArrayList<>();
        List<QueryNoSignalListResponse.VehicleCheckInfoBean> pendingList = new ArrayList<>();
        for (int i = 0; i < vehicleCheckInfoBeanList.size(); i++) {
            if (vehicleCheckInfoBeanList.get(i).getInfoStatus() == 0 || vehicleCheckInfoBeanList.get(i).getInfoStatus() == 2) {
                pendingList.add(vehicleCheckInfoBeanList.get(i));
            }
            // Runs for every entry, whatever its status.
            getDetailInfo(vehicleCheckInfoBeanList.get(i).getInfoId());
        }

        if (!pendingList.isEmpty()) {
            // The title is empty, and type 4 marks it apart from the type-1 report header.
            HomeAuditTitleItem titleItem = new HomeAuditTitleItem("");
            titleItem.type = 4;
            modelList.add(titleItem);

            Observable.fromIterable(pendingList)
                    .map(vehicleCheckInfoBean -> {
                        HomePendingItem model = new HomePendingItem();
                        model.vehicleCheckInfoBean = vehicleCheckInfoBean;
                        return model;
                    })
                    .subscribe(modelList::add);
        }

        return modelList;
    }

    /**
     * Builds a signal-info request for the id with the cached token and runs the use case. Results
     * only reach the logging observer below.
     */
    public void getDetailInfo(String infoId) {
        LogUtils.d(TAG, "getDetailInfo: infoId=" + infoId);
        final QueryVehicleSignalInfoRequest request = new QueryVehicleSignalInfoRequest();
        request.setInfoId(infoId);

        final QueryVehicleSignalInfoUseCase.Params params =
                QueryVehicleSignalInfoUseCase.Params.forQuery(request, CacheUtils.getInstance().getToken());

        QueryVehicleSignalInfoObserve entityObserver = new QueryVehicleSignalInfoObserve();

        new QueryVehicleSignalInfoUseCase().execute(entityObserver, params);
    }

    final class QueryVehicleSignalInfoObserve extends DefaultObserver<QueryVehicleSignalInfoResponse> {
        @Override
        public void onNext(QueryVehicleSignalInfoResponse response) {
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onNext() called with: response = [" + response + "]");
            response.isOk();
        }

        @Override
        public void onError(Throwable exception) {
            // The default handling runs before the error is logged.
            super.onError(exception);
            LogUtils.d(TAG, "QueryVehicleSignalInfoObserve onError: exception=" + exception);
        }
    }
}
