package com.accenture.common.domain.entiry.response;

/**
 * Reply to a vehicle save; body carries the saved vehicle as JSON.
 */
public class SaveVehicleDetailResponse extends BaseResponse {
    /**
     * This is JSON text, not an object. Parse it before reading any vehicle field.
     */
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
