package com.accenture.common.domain.entiry.request;

/**
 * Switches audit mode on (type 1) or off (type 0) for a dealer's plans.
 */
public class AuditPatternRequest {
    private String dealerId;
    /**
     * Stays 0 (off) unless setType is called.
     */
    private int type;

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
