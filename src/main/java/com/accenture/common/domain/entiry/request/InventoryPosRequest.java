/*
 * Plain getter and setter holder for a report id, VIN and position. Nothing here validates the
 * values, so nulls pass through unchanged to whoever reads them.
 */
package com.accenture.common.domain.entiry.request;

/**
 * Stores the inventory position of a vehicle in a report (local).
 */
public class InventoryPosRequest {
    private String reportId;
    private String vin;
    /**
     * Free text; no format is checked here.
     */
    private String pos;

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

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
