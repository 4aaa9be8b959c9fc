package com.accenture.common.domain.entiry.request;

/**
 * One dealer check item, by infoId (answered from the local cache).
 */
public class QueryVehicleSignalInfoRequest {
    private String infoId;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }
}
