package com.accenture.common.domain.entiry.request;

/**
 * Marks one message read.
 */
public class MsgReadRequest {
    /**
     * Id of the message to mark as read.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
