/*
 * Error text, a Context, and separate red-point counts for warnings and reminders.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

public interface MsgCenterView {
    void showError(String message);

    Context context();

    void showWarningRedPoint(int countWarn);

    void showReminderRedPoint(int countRemind);


}
