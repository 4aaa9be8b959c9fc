package com.accenture.common.domain.entiry.request;

/**
 * Key RFID bindings of one vehicle.
 */
public class GetKeyRfidDetailRequest {
    /**
     * The only field; it is null until setVin is called.
     */
    private String vin;

    public void setVin(String vin) {
        this.vin = vin;
    }
}
