/*
 * The reply to a key RFID scan: Body holds the VIN of the matching vehicle. Both body and VIN have
 * setters, so a reply can also be built in code.
 */
package com.accenture.common.domain.entiry.response;

/**
 * The vehicle a scanned key RFID belongs to.
 */
public class ScanKeyResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {
        private String vin;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }
    }
}
