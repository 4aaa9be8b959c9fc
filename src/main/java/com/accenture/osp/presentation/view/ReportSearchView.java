/*
 * Report search callbacks: render ReportItem results, apply a selected final status by index and
 * code, and supply context and errors.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportSearchView {

    void renderReport(List<ReportItem> data);

    void handleSelectedFinalStatus(int selectedIndex, String code);

    Context context();

    void showError(String msg);
}
