/*
 * Turns a report-list response into the flat row list for the home screen: a today title row
 * followed by one plan item per today report, then a tomorrow title row followed by one item per
 * tomorrow plan. Each section appears only when its list is non-null and non-empty, so an empty
 * body gives an empty list. Today items get their auditors from handleAuditorInfoList before
 * handleReportStatus compares the first auditor with the cached logged-in user. The Observable
 * pipelines use no scheduler, so they run synchronously and the list is complete when transform
 * returns.
 */
package com.accenture.osp.presentation.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;
import com.accenture.osp.presentation.model.HomeAuditPlanTomorrowItem;
import com.accenture.osp.presentation.model.HomeAuditTitleItem;
import com.fernandocejas.arrow.checks.Preconditions;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class ReportMapper {
    private static final String TAG = "ReportMapper";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Both arguments must be non-null, and the body returned by getBody is used without a check,
     * so it must be present too.
     */
    public List<HomeAuditItem> transform(ReportListResponse reportListResponse, Context context) {
        Preconditions.checkNotNull(reportListResponse);
        Preconditions.checkNotNull(context);
        List<HomeAuditItem> auditItemList = new ArrayList<>();
        List<ReportListResponse.Body.AppReportInfo> todayReportList = reportListResponse.getBody().getTodayReportList();
        if (null != todayReportList && !todayReportList.isEmpty()) {
            HomeAuditTitleItem homeAuditTitleItem = new HomeAuditTitleItem(context.getString(R.string.home_today));
            homeAuditTitleItem.isToday = true;
            auditItemList.add(homeAuditTitleItem);
            Observable.fromIterable(todayReportList).map(todayReport -> {
                LogUtils.d(TAG, "transform: report=" + todayReport);
                HomeAuditPlanItem homeAuditPlanItem = new HomeAuditPlanItem();
                homeAuditPlanItem.reportTitle = todayReport.getReportName();
                // Invoice check status 1 shows the invoice-check hint; any other value leaves the
                // tip empty.
                homeAuditPlanItem.tip = (todayReport.getInvoiceCheckStatus() == 1 ? context.getString(R.string.home_invoice_check) : "");
                homeAuditPlanItem.quantity = todayReport.getVehicleAmount();
                homeAuditPlanItem.location = todayReport.getDealerName();
                homeAuditPlanItem.auditPatternStatus = todayReport.getAuditPatternStatus();
                // Must run before handleReportStatus, which reads auditors.get(0); it always
                // leaves at least one auditor, a "-" placeholder when the report has none.
                handleAuditorInfoList(todayReport, homeAuditPlanItem);
                homeAuditPlanItem.setAuditorInfoList(todayReport.getAuditorInfoList());
                homeAuditPlanItem.reportStatus = todayReport.getReportStatus();
                homeAuditPlanItem.safeBoxStatus = todayReport.getSafeBoxStatus();
                homeAuditPlanItem.safeBoxBindStatus = todayReport.getSafeBoxBindStatus();
                homeAuditPlanItem.todayReport = todayReport;
                homeAuditPlanItem.locations = todayReport.getLocationList();
                homeAuditPlanItem.rejectedReason = todayReport.getRejectReason();
                // Status 2 marks the item rejected; other statuses leave isRejected as it was.
                if (2 == homeAuditPlanItem.reportStatus) {
                    homeAuditPlanItem.isRejected = true;
                }
                handleReportStatus(homeAuditPlanItem);
                LogUtils.d(TAG, "transform: planItem=" + homeAuditPlanItem);
                return homeAuditPlanItem;
            }).subscribe(auditItemList::add);
        }
        // Tomorrow rows are appended after today's rows whether or not the today section was
        // added.
        handleTomorrowReport(reportListResponse, context, auditItemList);
        return auditItemList;
    }

    private void handleTomorrowReport(ReportListResponse reportListResponse, Context context, List<HomeAuditItem> auditItemList) {
        List<ReportListResponse.Body.AppReportInfo> tomorrowPlanList = reportListResponse.getBody().getTomorrowPlanList();
        if (null != tomorrowPlanList && !tomorrowPlanList.isEmpty()) {
            HomeAuditTitleItem homeAuditTomorrowTitleItem = new HomeAuditTitleItem(context.getString(R.string.home_tomorrow));
            homeAuditTomorrowTitleItem.isToday = false;
            auditItemList.add(homeAuditTomorrowTitleItem);
            Observable.fromIterable(tomorrowPlanList).map(todayReport -> {
                HomeAuditPlanTomorrowItem homeAuditPlanTomorrowItem = new HomeAuditPlanTomorrowItem();
                homeAuditPlanTomorrowItem.reportTitle = todayReport.getReportName();
                homeAuditPlanTomorrowItem.tip = (todayReport.getInvoiceCheckStatus() == 1 ? context.getString(R.string.home_invoice_check) : "");
                homeAuditPlanTomorrowItem.quantity = todayReport.getVehicleAmount();
                homeAuditPlanTomorrowItem.location = todayReport.getDealerName();
                List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfoList = todayReport.getAuditorInfoList();
                LogUtils.d(TAG, "transform: auditorInfoList=" + auditorInfoList);
                // Tomorrow rows never show auditor names: each auditor becomes "-" and only type 1
                // (primary) affects ordering.
                Observable.fromIterable(auditorInfoList).map(auditorInfo -> {
                    LogUtils.d(TAG, "transform: auditorInfo=" + auditorInfo);
                    HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                    auditor.name = "-";
                    auditor.isMajor = auditorInfo.getType() == 1;
                    return auditor;
                }).subscribe(item -> {
                    if (item.isMajor) {
                        // Primary auditors go to the front, so with types [2, 1, 1] as A, B, C the
                        // list builds as [A], then [B, A], then [C, B, A]; the last primary ends
                        // up first.
                        homeAuditPlanTomorrowItem.auditors.add(0, item);
                    } else {
                        homeAuditPlanTomorrowItem.auditors.add(item);
                    }
                });
                // With no auditors, a single "-" placeholder keeps the row from showing an empty
                // auditor list.
                if (auditorInfoList.isEmpty()) {
                    HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                    auditor.name = "-";
                    homeAuditPlanTomorrowItem.auditors.add(auditor);
                }
                return homeAuditPlanTomorrowItem;
            }).subscribe(auditItemList::add);
        }
    }

    /**
     * Builds display auditors from the report's auditor info, using real user names and the same
     * front insertion for type 1 as tomorrow rows; entries are appended to the item's existing
     * list.
     */
    private void handleAuditorInfoList(ReportListResponse.Body.AppReportInfo task, HomeAuditPlanItem homeAuditPlanItem) {
        Observable.fromIterable(task.getAuditorInfoList()).map(auditorInfo -> {
            HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
            auditor.name = auditorInfo.getUserName();
            auditor.isMajor = auditorInfo.getType() == 1;
            return auditor;
        }).subscribe(item -> {
            if (item.isMajor) {
                homeAuditPlanItem.auditors.add(0, item);
            } else {
                homeAuditPlanItem.auditors.add(item);
            }
        });
        if (task.getAuditorInfoList().isEmpty()) {
            HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
            auditor.name = "-";
            homeAuditPlanItem.auditors.add(auditor);
        }
    }

    /**
     * Applies only to status 3 or 2: canCommit becomes true when the first auditor is primary and
     * its name equals the cached user's name, and otherwise it is left unchanged. Relies on
     * auditors being non-empty, which handleAuditorInfoList ensures.
     */
    private void handleReportStatus(HomeAuditPlanItem homeAuditPlanItem) {
        if ((3 == homeAuditPlanItem.reportStatus) || (2 == homeAuditPlanItem.reportStatus)) {
            HomeAuditPlanItem.Auditor auditor = homeAuditPlanItem.auditors.get(0);
            if (auditor.isMajor) {
                // Reads the object stored in the cache under "user" and casts it to the login user
                // type.
                Object userObj = CacheUtils.getInstance().get("user");
                LoginResponse.Body.User self = (LoginResponse.Body.User) userObj;
                LogUtils.d(TAG, "transform: user=" + self);
                if (TextUtils.equals(auditor.name, self.getUserName())) {
                    homeAuditPlanItem.canCommit = true;
                }
            }
        }
    }
}
