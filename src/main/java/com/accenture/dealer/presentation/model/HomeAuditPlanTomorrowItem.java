/*
 * Home-list item of type 3 that holds a report title, tip, vehicle quantity, location and auditor
 * list; the auditor list starts empty.
 */
package com.accenture.dealer.presentation.model;

import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;

import java.util.ArrayList;
import java.util.List;

public class HomeAuditPlanTomorrowItem extends HomeAuditItem {

    public String reportTitle;
    public String tip;
    public int quantity;
    public String location;
    public List<HomeAuditPlanItem.Auditor> auditors = new ArrayList<>();

    public HomeAuditPlanTomorrowItem() {
        this.type = 3;
    }
}
