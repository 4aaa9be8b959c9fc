/*
 * Error text, Context, a ReportItem list to render, and the selected final status as an int; there
 * is no count or status-choice dialog.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportSearchView {
    void showError(String message);

    Context context();

    void renderReport(List<ReportItem> reportItemList);

    void handleSelectedFinalStatus(int finalStatus);

}
