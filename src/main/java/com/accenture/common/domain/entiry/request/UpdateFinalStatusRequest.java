/*
 * Carries a VIN, report id and two integer types for a final-status update. Both types are
 * primitive ints, so an unset one is 0.
 */
package com.accenture.common.domain.entiry.request;

public class UpdateFinalStatusRequest {
    /**
     * STATUS_ODO (12) and STATUS_INVOICE_CHECK_SOLD (14) are plain constants that no method in
     * this class reads.
     */
    public static final int STATUS_ODO = 12;
    private int preType;
    private int type;
    private String vin;
    private String reportId;
    public static final int STATUS_INVOICE_CHECK_SOLD = 14;
    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPreType() {
        return preType;
    }

    public void  setPreType(int preType) {
        this.preType = preType;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

}
