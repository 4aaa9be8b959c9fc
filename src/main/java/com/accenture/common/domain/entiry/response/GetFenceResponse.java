/*
 * Reply carrying one Body of fence, address and location type strings. Unlike most replies it has
 * setters, so code can build or change an instance as well as read one.
 */
package com.accenture.common.domain.entiry.response;

/**
 * The fence (or location type) a position falls in, and its address.
 */
public class GetFenceResponse extends BaseResponse {
    /**
     * Stays null until set or filled, so reading fence, address or locationType through getBody
     * needs a null check first.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {
        private String fence;
        private String address;
        private String locationType;

        public String getFence() {
            return fence;
        }

        public void setFence(String fence) {
            this.fence = fence;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }
    }
}
