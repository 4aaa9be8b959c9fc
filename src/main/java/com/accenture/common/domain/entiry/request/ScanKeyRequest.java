/*
 * Getter and setter holder for one scanned key. It carries the report id, VIN, RFID and an invoice
 * flag, and stores each value unchanged without any checks.
 */
package com.accenture.common.domain.entiry.request;

/**
 * A scanned key RFID checked against the vehicles of a report (local).
 */
public class ScanKeyRequest {
    private String reportId;
    private String vin;
    private String rfid;
    /**
     * A primitive int, so a flag that was never set reads 0; this class defines no meaning for its
     * values.
     */
    private int invoiceFlag;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public int getInvoiceFlag() {
        return invoiceFlag;
    }

    public void setInvoiceFlag(int invoiceFlag) {
        this.invoiceFlag = invoiceFlag;
    }
}
