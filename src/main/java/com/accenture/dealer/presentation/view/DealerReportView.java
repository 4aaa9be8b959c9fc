/*
 * Report screen callbacks: error text, Context, a ReportItem list to render, FinalStatusInfoItem
 * choices to offer, the chosen final status as an int, and a confirmation dialog.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface DealerReportView {
    void showError(String message);

    Context context();

    void renderReport(List<ReportItem> reportItemList);

    void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> list);

    void handleSelectedFinalStatus(int finalStatus);

    void showConfirmDialog();

}
