/*
 * A group header row carrying its text and whether it heads today's group; the constructor sets
 * type 1.
 */
package com.accenture.auditor.presentation.model;

import com.accenture.common.presentation.model.HomeAuditItem;

public class HomeAuditTitleItem extends HomeAuditItem {

    public boolean isToday;
    public String title;

    public HomeAuditTitleItem(String title) {
        this.title = title;
        type = 1;
    }

    public String getTitle() {
        return title;
    }
}
