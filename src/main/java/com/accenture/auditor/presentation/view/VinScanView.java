/*
 * VIN scan contract: receives the list of report items for a scan, or an error message.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface VinScanView {

    Context context();

    void showError(String error);

    void setScanReport(List<ReportItem> reportInfoList);

}
