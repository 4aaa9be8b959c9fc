/*
 * Holds the display fields of one tomorrow-plan row built by ReportMapper, and its constructor
 * tags it as type 3.
 */
package com.accenture.auditor.presentation.model;

import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;

import java.util.ArrayList;
import java.util.List;

public class HomeAuditPlanTomorrowItem extends HomeAuditItem {

    public String reportTitle;
    public String tip;
    public int quantity;
    public String location;
    /**
     * Starts as an empty list, so the mappers can append or insert at index 0 directly.
     */
    public List<HomeAuditPlanItem.Auditor> auditors = new ArrayList<>();

    public HomeAuditPlanTomorrowItem() {
        this.type = 3;
    }

}
