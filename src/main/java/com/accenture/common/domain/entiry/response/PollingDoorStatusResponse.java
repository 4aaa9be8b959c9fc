package com.accenture.common.domain.entiry.response;

/**
 * Reply to safeBox/polling: code 200 when the door opened; body 0 offers audit mode.
 */
public class PollingDoorStatusResponse extends BaseResponse {
    /**
     * This is a primitive, so a missing body reads as 0, which is the audit-mode value.
     */
    private int body;

    public int getBody() {
        return body;
    }
}
