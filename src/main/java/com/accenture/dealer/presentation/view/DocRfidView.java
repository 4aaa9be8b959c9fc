/*
 * Callbacks for document RFID binding: RFID text, basic info with an int match value, VIN and
 * photo format hints, bind-view handling, document status, an already-bound check, a success
 * dialog, and a failure hook per picture type. It declares its own loading methods rather than
 * extending AuditBaseView.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface DocRfidView {
    void setDocRfidContent(String docRfidContent);

    void renderBasicInfo(String defValue, int match, String left1, String max);

    void renderVinContent(String vinContent, String vin, String format);

    void renderDocPhoto(String title, String correctFormat);

    void handleBindView(boolean rfidBinding);

    void setDocStatus(int status);

    boolean isRfidAlreadyBinded();

    void showError(String message);

    Context context();

    void showBindSuccessDialog();

    void showLoading();

    void closeLoading();

    boolean isLoading();

    BaseBottomDialog getLoadingDialog();

    void uploadPicFail(int picType);

}
