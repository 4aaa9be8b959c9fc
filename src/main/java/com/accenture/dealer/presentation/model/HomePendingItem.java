/*
 * Home-list item of type 5 wrapping one vehicle-check entry; ReportMapper creates it for entries
 * with info status 0 or 2.
 */
package com.accenture.dealer.presentation.model;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.presentation.model.HomeAuditItem;

public class HomePendingItem extends HomeAuditItem {

    public QueryNoSignalListResponse.VehicleCheckInfoBean vehicleCheckInfoBean;

    public HomePendingItem() {
        this.type = 5;
    }
}
