/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：获取车辆移交列表信息
 */
public class MigrationApplyListRequest {


    @Override
    public String toString() {
        return "MigrationApplyListRequest";
    }

}
