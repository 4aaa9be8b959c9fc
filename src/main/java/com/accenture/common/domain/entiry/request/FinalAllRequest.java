package com.accenture.common.domain.entiry.request;

/**
 * Final-status counts of one report (answered from the local cache).
 */
public class FinalAllRequest {
    /**
     * The only field; it is null until setReportId is called.
     */
    private String reportId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
