/*
 * Turns a report-list response into a flat list of HomeAuditItem rows. Today's group comes first,
 * as a header row and then one plan row per report, and tomorrow's group follows in the same
 * shape. A group is left out when its list is null or empty. For today's rows, transform calls
 * handleAuditorInfoList to build the ordered auditor list, then handleReportStatus, which reads
 * the first auditor and the cached user to decide whether the row can be committed.
 * handleTomorrowReport appends tomorrow's group last. The Observable chains iterate in-memory
 * lists on the calling thread, so every row is added before transform returns.
 */
package com.accenture.auditor.presentation.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.model.HomeAuditPlanTomorrowItem;
import com.accenture.auditor.presentation.model.HomeAuditTitleItem;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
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
     * Output keeps source order; for example, two today reports and one tomorrow plan give five
     * rows: title, plan, plan, title, plan.
     */
    public List<HomeAuditItem> transform(ReportListResponse origin, Context context) {
        Preconditions.checkNotNull(origin);
        Preconditions.checkNotNull(context);

        List<HomeAuditItem> auditItems = new ArrayList<>();

        List<ReportListResponse.Body.AppReportInfo> todayReportList = origin.getBody().getTodayReportList();
        if (todayReportList != null && !todayReportList.isEmpty()) {
            HomeAuditTitleItem titleItem = new HomeAuditTitleItem(context.getString(R.string.home_today));
            titleItem.isToday = true;
            auditItems.add(titleItem);

            Observable.fromIterable(todayReportList)
                    .map(report -> {
                        LogUtils.d(TAG, "transform: report=" + report);

                        HomeAuditPlanItem planItem = new HomeAuditPlanItem();
                        planItem.reportTitle = report.getReportName();
                        // Invoice-check status 1 gives the invoice-check label; any other value
                        // leaves tip as an empty string rather than null.
                        planItem.tip = report.getInvoiceCheckStatus() == 1 ? context.getString(R.string.home_invoice_check) : "";
                        planItem.quantity = report.getVehicleAmount();
                        planItem.location = report.getDealerName();
                        planItem.auditPatternStatus = report.getAuditPatternStatus();

                        // Must run before handleReportStatus, which reads auditors.get(0); this
                        // call also ensures the auditor list has at least one entry.
                        handleAuditorInfoList(report, planItem);

                        planItem.setAuditorInfoList(report.getAuditorInfoList());
                        planItem.setLocationList(report.getLocationList());

                        planItem.reportStatus = report.getReportStatus();
                        planItem.safeBoxStatus = report.getSafeBoxStatus();
                        planItem.safeBoxBindStatus = report.getSafeBoxBindStatus();
                        planItem.todayReport = report;

                        planItem.locations = report.getLocationList();

                        planItem.rejectedReason = report.getRejectReason();
                        // status 2: rejected
                        if (2 == planItem.reportStatus) {
                            planItem.isRejected = true;
                        }
                        // Runs only after reportStatus and the auditors are filled in, since it
                        // reads both.
                        handleReportStatus(planItem);

                        LogUtils.d(TAG, "transform: planItem=" + planItem);

                        return planItem;
                    })
                    .subscribe(auditItems::add);
        }

        // Tomorrow's group is appended after today's, so it always follows it, whether or not
        // today's group was added.
        handleTomorrowReport(origin, context, auditItems);

        return auditItems;
    }

    /**
     * Builds tomorrow rows much as transform does for today, but as type-3 items with no status
     * fields, and every auditor's name is "-"; only the major flag is kept from each auditor's
     * type.
     */
    private void handleTomorrowReport(ReportListResponse origin, Context context, List<HomeAuditItem> auditItems) {
        List<ReportListResponse.Body.AppReportInfo> tomorrowPlanList = origin.getBody().getTomorrowPlanList();
        if (tomorrowPlanList != null && !tomorrowPlanList.isEmpty()) {
            HomeAuditTitleItem titleItem = new HomeAuditTitleItem(context.getString(R.string.home_tomorrow));
            titleItem.isToday = false;
            auditItems.add(titleItem);

            Observable.fromIterable(tomorrowPlanList)
                    .map(report -> {
                        HomeAuditPlanTomorrowItem planItem = new HomeAuditPlanTomorrowItem();
                        planItem.reportTitle = report.getReportName();
                        planItem.tip = report.getInvoiceCheckStatus() == 1 ? context.getString(R.string.home_invoice_check) : "";
                        planItem.quantity = report.getVehicleAmount();
                        planItem.location = report.getDealerName();

                        List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfoList = report.getAuditorInfoList();
                        LogUtils.d(TAG, "transform: auditorInfoList=" + auditorInfoList);
                        Observable.fromIterable(auditorInfoList)
                                .map(auditorInfo -> {
                                    LogUtils.d(TAG, "transform: auditorInfo=" + auditorInfo);

                                    HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                                    auditor.name = "-";
                                    auditor.isMajor = auditorInfo.getType() == 1;
                                    return auditor;
                                })
                                .subscribe(auditor -> {
                                    if (auditor.isMajor) {
                                        // A major auditor goes to the front, so the last major
                                        // seen ends up first, the same ordering as in
                                        // handleAuditorInfoList.
                                        planItem.auditors.add(0, auditor);
                                    } else {
                                        planItem.auditors.add(auditor);
                                    }
                                });
                        // An empty auditor list still produces one "-" placeholder auditor.
                        if (auditorInfoList.isEmpty()) {
                            HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                            auditor.name = "-";
                            planItem.auditors.add(auditor);
                        }

                        return planItem;
                    })
                    .subscribe(auditItems::add);
        }
    }

    /**
     * Copies each auditor's name and marks type 1 as major. Majors are inserted at index 0 and
     * others are appended, so the input [A minor, B major, C major] ends as [C, B, A].
     */
    private void handleAuditorInfoList(ReportListResponse.Body.AppReportInfo report, HomeAuditPlanItem planItem) {
        Observable.fromIterable(report.getAuditorInfoList())
                .map(auditorInfo -> {
                    HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
                    auditor.name = auditorInfo.getUserName();
                    auditor.isMajor = auditorInfo.getType() == 1;
                    return auditor;
                })
                .subscribe(auditor -> {
                    if (auditor.isMajor) {
                        planItem.auditors.add(0, auditor);
                    } else {
                        planItem.auditors.add(auditor);
                    }
                });
        // An empty list still gets one "-" entry, which keeps the auditors.get(0) call in
        // handleReportStatus valid.
        if (report.getAuditorInfoList().isEmpty()) {
            HomeAuditPlanItem.Auditor auditor = new HomeAuditPlanItem.Auditor();
            auditor.name = "-";
            planItem.auditors.add(auditor);
        }
    }

    /**
     * canCommit is set only on a match; in every other case it keeps the value it already had.
     */
    private void handleReportStatus(HomeAuditPlanItem planItem) {
        // only the major auditor may commit a report in status 3 or 2
        if (3 == planItem.reportStatus
                || 2 == planItem.reportStatus) {
            // Only the front entry is checked; because majors are inserted at index 0, it is a
            // major whenever the report has any type-1 auditor.
            HomeAuditPlanItem.Auditor auditor = planItem.auditors.get(0);
            if (auditor.isMajor) {
                LoginResponse.Body.User user = (LoginResponse.Body.User) CacheUtils.getInstance().get("user");
                LogUtils.d(TAG, "transform: user=" + user);
                // Compares by content, and two nulls count as equal; the name must match the user
                // cached under "user".
                if (TextUtils.equals(auditor.name, user.getUserName())) {
                    planItem.canCommit = true;
                }
            }
        }
    }
}
