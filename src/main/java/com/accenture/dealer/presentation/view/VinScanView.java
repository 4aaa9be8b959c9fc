/*
 * Receives a ReportItem list through setScanReport, plus error display and a Context.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface VinScanView {
    void setScanReport(List<ReportItem> reportItemList);

    void showError(String message);

    Context context();
}
