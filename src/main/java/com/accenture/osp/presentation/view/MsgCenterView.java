/*
 * Message center callbacks: context, error display, and separate reminder and warning red point
 * counts.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

public interface MsgCenterView {

    Context context();

    void showError(String msg);

    void showReminderRedPoint(int count);

    void showWarningRedPoint(int count);
}
