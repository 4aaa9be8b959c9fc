/*
 * Error text, a Context, and a boolean callback named for whether a driver exists.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

public interface AuditView {
    void showError(String message);

    Context context();

    void hasUser(boolean haveDriver);


}
