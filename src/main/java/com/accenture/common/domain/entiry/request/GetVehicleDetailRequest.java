package com.accenture.common.domain.entiry.request;

/**
 * One vehicle of a report, looked up by VIN or RFID (answered from the local cache).
 */
public class GetVehicleDetailRequest {
    /**
     * Limits the lookup to the vehicles of this one report.
     */
    private String reportId;
    private String vin;
    private String rfid;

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

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }
}
