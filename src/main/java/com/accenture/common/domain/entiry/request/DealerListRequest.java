/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：经销商列表
 */
public class DealerListRequest {

    @Override
    public String toString() {
        return "DealerListRequest";
    }
}
