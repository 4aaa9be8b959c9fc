/*
 * Section header row tagged with row type 1; isToday tells the today header from the tomorrow one.
 */
package com.accenture.osp.presentation.model;

import com.accenture.common.presentation.model.HomeAuditItem;

public class HomeAuditTitleItem extends HomeAuditItem {
    public String title;

    public boolean isToday;

    public HomeAuditTitleItem(String title) {
        this.title = title;
        type = 1;
    }

    public String getTitle() {
        return title;
    }
}
