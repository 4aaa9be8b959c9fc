package com.accenture.common.domain.entiry.request;

/**
 * Version check; type is the platform ("android").
 */
public class UpdateRequest {
    /**
     * The platform name as lowercase text.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
