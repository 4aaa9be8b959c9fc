/*
 * VIN scan screen callbacks: context, error display, and a list of ReportItem results from a scan.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface VinScanView {

    Context context();

    void setScanReport(List<ReportItem> reportList);

    void showError(String msg);

}
