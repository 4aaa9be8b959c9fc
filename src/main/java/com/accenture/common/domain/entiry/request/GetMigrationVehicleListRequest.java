/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：获取移交车辆列表信息
 */
public class GetMigrationVehicleListRequest {


    @Override
    public String toString() {
        return "GetMigrationVehicleListRequest";
    }
}
