/*
 * Row model for one tomorrow plan on the home list, tagged with row type 3; its auditors list
 * starts empty and is filled by the mapper.
 */
package com.accenture.osp.presentation.model;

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
        type = 3;
    }
}
