package com.accenture.common.domain.entiry.request;

/**
 * The role the user takes on a report: 1 auditor, 2 second auditor.
 */
public class AuditorTypeRequest {
    private String reportId;
    /**
     * Stays 0, which is neither role, unless setType is called.
     */
    private int type;

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
