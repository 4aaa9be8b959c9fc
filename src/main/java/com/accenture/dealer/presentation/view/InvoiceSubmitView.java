/*
 * Invoice submission callbacks: detail rendering, error text, success and error content built from
 * a code and memos, loading-dialog control, a prior-upload failure check, Context, and a submit
 * callback carrying an int status.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface InvoiceSubmitView {

    void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery data);

    void showError(String message);

    /**
     * The error variant takes an extra checkMemo beside the code and original memo that the
     * success variant also takes.
     */
    void showErrorContent(String errorCode, String originMemo, String checkMemo);

    void showSuccessContent(String errorCode, String orginMemo);

    void showLoading();

    void closeLoading();

    boolean isPreviousUploadFailed();

    Context context();

    boolean isLoading();

    BaseBottomDialog getLoadingDialog();

    void onSubmit(int status);

}
