/*
 * Header item of type 1 with a title and a today flag; ReportMapper sets the type to 4 on the
 * pending-section header.
 */
package com.accenture.dealer.presentation.model;

import com.accenture.common.presentation.model.HomeAuditItem;

public class HomeAuditTitleItem extends HomeAuditItem {

    public boolean isToday;
    public String title;

    public HomeAuditTitleItem(String title) {
        this.title = title;
        this.type = 1;
    }

    public String getTitle() {
        return title;
    }
}
