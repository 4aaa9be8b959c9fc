/*
 * Base for home audit list rows; each subclass stores one TYPE_ code in type to mark its row kind.
 */
package com.accenture.common.presentation.model;

public abstract class HomeAuditItem {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_PLAN = 2;
    public static final int TYPE_TOMORROW_PLAN = 3;
    public static final int TYPE_PENDING_TITLE = 4;
    public static final int TYPE_PENDING_ITEM = 5;
    public int type;
}
