/*
 * Holds the display state of one audit-plan row in the home audit list, built around a day's
 * report from ReportListResponse. Callers fill the public status codes, texts and counts directly,
 * while the constructor fixes the row kind as TYPE_PLAN. Accessor pairs wrap the location and
 * auditor-info lists, and the nested types are small value holders.
 */
package com.accenture.common.presentation.model;

import com.accenture.common.domain.entiry.response.ReportListResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeAuditPlanItem extends HomeAuditItem {

    // 当日盘点状态: created = 1,submitted = 5,completed = 3,uncertain = 4 (不准确),rejected = 2(已驳回)
    public static final int REPORT_STATUS_UNCREATED = 0;
    /**
     * Values 1 to 5 follow the mapping in the comment above; 6 to 9 are further states that
     * comment does not list.
     */
    public static final int REPORT_STATUS_CREATED = 1;
    public static final int REPORT_STATUS_REJECTED = 2;
    public static final int REPORT_STATUS_COMPLETED = 3;
    public static final int REPORT_STATUS_UNCERTAIN = 4;
    public static final int REPORT_STATUS_SUBMITTED = 5;
    public static final int REPORT_STATUS_PENDING = 6;
    public static final int REPORT_STATUS_APPROVED = 7;
    public static final int REPORT_STATUS_CLOSED = 8;
    public static final int REPORT_STATUS_CANCELLED = 9;
    // 保险柜状态
    public static final int SAFE_BOX_STATUS_CLOSE = 0;
    public static final int SAFE_BOX_STATUS_OPEN = 1;
    public static final int SAFE_BOX_STATUS_UNBOUND = 2;
    public boolean canCommit = false;
    public boolean isRejected = false;
    /**
     * String fields start as "" rather than null, so display code can read them before they are
     * filled.
     */
    public String reportTitle = "";
    public String tip = "";
    public int quantity = 0;
    public String location = "";
    public List<Auditor> auditors = new ArrayList<>();
    /**
     * Holds the response's Location type, not the nested Location class below; getLocationList and
     * setLocationList read and write this same field.
     */
    public List<ReportListResponse.Body.AppReportInfo.Location> locations = new ArrayList<>();
    public int reportStatus;
    public int safeBoxStatus;
    public String rejectedReason = "";
    public int auditPatternStatus = 0;//上次盘点模式是否成功，默认第一次，成功，失败
    public int safeBoxBindStatus = 0;
    /**
     * The constructor leaves this unset, so it is null until a caller assigns it.
     */
    public ReportListResponse.Body.AppReportInfo todayReport;
    /**
     * Private, unlike the other fields; its getter and setter hand out and store the very list
     * object, with no copy.
     */
    private List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfoList = new ArrayList<>();

    /**
     * Only type is set here; every other field keeps its declared default.
     */
    public HomeAuditPlanItem() {
        type = TYPE_PLAN;
    }

    public List<ReportListResponse.Body.AppReportInfo.AuditorInfo> getAuditorInfoList() {
        return auditorInfoList;
    }

    public void setAuditorInfoList(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfoList) {
        this.auditorInfoList = auditorInfoList;
    }
    public static class Location {
        public String locationType;
        public int vehicleNum;

        @Override
        public String toString() {
            return "Location{" +
                    "locationType='" + locationType + '\'' +
                    ", vehicleNum=" + vehicleNum +
                    '}';
        }
    }

    public static class Auditor {
        public String name;
        public boolean isMajor;

        @Override
        public String toString() {
            return "Auditor{" +
                    "name='" + name + '\'' +
                    ", isMajor=" + isMajor +
                    '}';
        }
    }
    public void setLocationList(List<ReportListResponse.Body.AppReportInfo.Location> locationList) {
        this.locations = locationList;
    }
    public List<ReportListResponse.Body.AppReportInfo.Location> getLocationList(){
        return locations;
    }

    /**
     * Leaves out locations and auditorInfoList, so logs of this item do not show them.
     */
    @Override
    public String toString() {
        return "HomeAuditPlanItem{" +
                "canCommit=" + canCommit +
                ", isRejected=" + isRejected +
                ", reportTitle='" + reportTitle + '\'' +
                ", tip='" + tip + '\'' +
                ", quantity=" + quantity +
                ", location='" + location + '\'' +
                ", auditors=" + auditors +
                ", reportStatus=" + reportStatus +
                ", safeBoxStatus=" + safeBoxStatus +
                ", rejectedReason='" + rejectedReason + '\'' +
                ", auditPatternStatus=" + auditPatternStatus +
                ", safeBoxBindStatus=" + safeBoxBindStatus +
                ", todayReport=" + todayReport +
                '}';
    }
}
