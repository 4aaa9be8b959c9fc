package com.accenture.common.domain.entiry.request;

/**
 * Warehouses and vehicles of one dealer for the map.
 */
public class VehicleSearchRequest {
    /**
     * An int here, whereas most other classes carry dealerId as a String.
     */
    private int dealerId;

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }
}
