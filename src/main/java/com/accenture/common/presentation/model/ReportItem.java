/*
 * Holds text for one audit report row and its vehicle detail; forcedList starts with five empty
 * slots and statusList with four, filled by position.
 */
package com.accenture.common.presentation.model;

import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.google.common.collect.Lists;

import java.util.List;

public class ReportItem {
    // 盘点报告
    public String title = "";
    // 问题强制门店
    public List<String> forcedList = Lists.newArrayList("", "", "", "", "");
    // 状态开放
    public List<String> statusList = Lists.newArrayList("", "", "", "");
    // 执行备注
    public String note = "";
    // 是否有问题
    public String status = "";

    public VehicleListResponse.vehicleDetail data;
}
