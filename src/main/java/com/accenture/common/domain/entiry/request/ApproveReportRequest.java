/*
 * Holds the request parameters for approving or rejecting a report: the report id, the reject
 * reason and a type flag.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：审核通过和驳回的请求参数
 */

public class ApproveReportRequest {


    /**
     * 审核通过
     */
    public static final int TYPE_PASS = 2;
    /**
     * 审核驳回
     */
    public static final int TYPE_REJECT = 0;

    /**
     * 报告id
     */
    private String reportId;

    /**
     * 驳回的原因
     */
    private String rejectReason;

    /**
     * 是通过还是拒绝
     * 0 拒绝 2 通过
     */
    private int type;

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public int getType() {
        return type;
    }

    /**
     * Expects TYPE_PASS (2) or TYPE_REJECT (0); any other value is stored as given without a
     * check.
     */
    public void setType(int type) {
        this.type = type;
    }
}
