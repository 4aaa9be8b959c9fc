/*
 * Error text, a Context, and a success dialog.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

public interface MigrationSubmitView {
    void showError(String message);

    Context context();

    void showSuccessDialog();

}
