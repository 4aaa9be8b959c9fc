package com.accenture.common.domain.entiry.request;

/**
 * Creates or opens the report of a plan (id) with the caller's role (type 1|2).
 */
public class GenerateRequest {
    private String id;
    /**
     * Stays 0 unless set; 0 is neither role 1 nor 2.
     */
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
