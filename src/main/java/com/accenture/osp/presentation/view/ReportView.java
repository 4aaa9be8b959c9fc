/*
 * Report list callbacks: render items and a count, apply a selected final status by index, code
 * and name, and supply context and errors.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.ReportItem;

import java.util.List;

public interface ReportView {

    void renderReport(List<ReportItem> reportItem);

    void renderCnt(int cnt);

    void handleSelectedFinalStatus(int index, String code, String name);

    Context context();

    void showError(String msg);
}
