package com.accenture.common.domain.entiry.request;

/**
 * Position (AMap coordinates) to map to a fence; locationStatus 1 also updates the vehicle's location.
 */
public class GetFenceRequest {
    private double lat;
    private double lon;
    /**
     * Stays 0 unless set to 1, so by default the vehicle's location is not updated.
     */
    private int locationStatus;
    private String vin;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
