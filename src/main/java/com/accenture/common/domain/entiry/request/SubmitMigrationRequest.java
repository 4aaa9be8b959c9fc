/*
 * Write-only holder for a migration application. Times are plain strings, so the caller must
 * format them, and nothing here checks that startTime precedes endTime.
 */
package com.accenture.common.domain.entiry.request;

import java.util.List;

/**
 * A migration application: period (MM/dd/yyyy HH:mm:ss), reason and the chosen VINs.
 */
public class SubmitMigrationRequest {
    private String startTime;
    private String endTime;
    private String reason;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list show in this
     * request.
     */
    private List<String> vehicleList;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setVehicleList(List<String> vehicleList) {
        this.vehicleList = vehicleList;
    }
}
