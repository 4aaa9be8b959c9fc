/*
 * Write-only holder of a single report id, stored unchanged.
 */
package com.accenture.common.domain.entiry.request;

/**
 * Submits a report.
 */
public class SubmitReportRequest {
    private String reportId;

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
