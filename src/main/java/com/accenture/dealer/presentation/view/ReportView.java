/*
 * Like ReportSearchView but with an extra int count callback: Context, error, ReportItem list,
 * count and selected final status.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportView {
    Context context();

    void showError(String message);

    void renderReport(List<ReportItem> reportItemList);

    void renderCnt(int cnt);

    void handleSelectedFinalStatus(int finalStatus);

}
