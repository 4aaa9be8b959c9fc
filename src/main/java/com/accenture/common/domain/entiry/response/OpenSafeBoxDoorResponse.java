package com.accenture.common.domain.entiry.response;

/**
 * Reply to safeBox/openDoor: body is the id of the door command to poll.
 */
public class OpenSafeBoxDoorResponse extends BaseResponse {
    /**
     * Pass this id unchanged to safeBox/polling. A reply without it leaves null.
     */
    private String body;

    public String getBody() {
        return body;
    }
}
