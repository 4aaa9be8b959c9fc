/*
 * Report search contract: renders report items together with the search text, and receives a
 * chosen final status resource id and value.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportSearchView {

    Context context();

    void showError(String error);

    void renderReport(List<ReportItem> reportItems,String searchText);

    void handleSelectedFinalStatus(int spinnerResId, String spinnerResIdValue);

}
