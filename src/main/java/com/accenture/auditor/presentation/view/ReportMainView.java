/*
 * Report main screen contract with its own loading methods, like those of AuditBaseView but
 * without extending it, plus a picker for final status items.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.FinalAllResponse;

import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface ReportMainView {

    Context context();

    void showError(String error);

    void closeLoading();

    void showLoading();

    boolean isLoading();

    void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> data);

    BaseBottomDialog getLoadingDialog();

}
