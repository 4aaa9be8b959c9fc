package com.accenture.common.domain.entiry.request;

/**
 * Asks whether the door command msgId has opened the dealer's safe box.
 */
public class PollingDoorStatusRequest {
    /**
     * An int here, whereas most other classes carry dealerId as a String.
     */
    private int dealerId;
    private String msgId;

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
