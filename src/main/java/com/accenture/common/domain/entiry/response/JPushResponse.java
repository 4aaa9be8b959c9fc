package com.accenture.common.domain.entiry.response;

/**
 * Extras of a push notification: reminderWarning "1" or "0" picks the message tab.
 */
public class JPushResponse {
    /**
     * Kept as a String, so compare it with "1" or "0" as text.
     */
    private String reminderWarning;

    public String getReminderWarning() {
        return reminderWarning;
    }
}
