/*
 * Report list contract: renders a count and report items, and receives a chosen final status with
 * its resource id, value and key.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportView {

    Context context();

    void showError(String error);

    void renderCnt(int cnt);

    void renderReport(List<ReportItem> reportItems);

    void handleSelectedFinalStatus(int spinnerResId, String spinnerResIdValue, String finalKey);

}
