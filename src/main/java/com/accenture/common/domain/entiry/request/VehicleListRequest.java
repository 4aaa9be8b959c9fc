/*
 * Holds the filters for a vehicle list query: a report id, a completion type, free-text keywords
 * and a list of final-status codes, with a toString for logging.
 */
package com.accenture.common.domain.entiry.request;

import java.util.ArrayList;
import java.util.List;

public class VehicleListRequest {
    public static final int TYPE_UNCOMPLETED = 0;
    public static final int TYPE_COMPLETED = 1;
    public static final int TYPE_ALL = -1;

    private String reportId;
    /**
     * Because of this initializer, a request whose setType is never called carries -1, not the int
     * default of 0.
     */
    private int type = TYPE_ALL; //0：未完成；1：已完成；-1：全部
    private String keywords;
    /**
     * Starts as an empty list, so getFinalStatus returns null only after setFinalStatus(null). The
     * getter returns this same list, so callers can add codes to it in place.
     */
    private List<Integer> finalStatus = new ArrayList<>();

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(List<Integer> finalStatus) {
        this.finalStatus = finalStatus;
    }

    @Override
    public String toString() {
        return "VehicleListRequest{" +
                "keywords='" + keywords + '\'' +
                ", reportId='" + reportId + '\'' +
                ", type=" + type +
                ", finalStatus=" + finalStatus +
                '}';
    }
}
