package com.accenture.common.domain.entiry.request;

/**
 * Document RFID binding of one vehicle.
 */
public class GetDocRfidDetailRequest {
    /**
     * The only field; it is null until setVin is called.
     */
    private String vin;

    public void setVin(String vin) {
        this.vin = vin;
    }
}
