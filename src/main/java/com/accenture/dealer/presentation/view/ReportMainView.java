/*
 * Only error display and a Context supplier.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

public interface ReportMainView {

    void showError(String message);

    Context context();

}
