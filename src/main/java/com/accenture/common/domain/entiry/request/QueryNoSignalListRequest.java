/*
 * Holds the list of info status codes that filter a query for drifting vehicles, and prints them
 * in toString.
 */
package com.accenture.common.domain.entiry.request;

import java.util.List;

/**
 * 类描述：查询漂移车辆列表参数
 */
public class QueryNoSignalListRequest {

    private List<Integer> infoStatuses;

    public List<Integer> getInfoStatuses() {
        return infoStatuses;
    }

    /**
     * Keeps the given list reference as it is.
     */
    public void setInfoStatuses(List<Integer> infoStatuses) {
        this.infoStatuses = infoStatuses;
    }

    @Override
    public String toString() {
        return "QueryNoSignalListRequest{" +
                "infoStatuses=" + infoStatuses +
                '}';
    }
}
