/*
 * Standalone callbacks for a document RFID screen that redeclare loading, error and context
 * instead of extending AuditBaseView. They add basic info, front and back photos as strings, RFID
 * content, bind state handling and an int upload failure result.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface DocRfidView {

    void closeLoading();

    Context context();

    BaseBottomDialog getLoadingDialog();

    boolean isLoading();

    void renderBasicInfo(String brand, int status, String vin, String rfid);

    void renderDocPhoto(String docBackPhoto, String docFrontPhoto);

    void setDocRfidContent(String rfid);

    void setDocStatus(int status);

    void showBindSuccessDialog();

    void showError(String msg);

    void showLoading();

    boolean isRfidAlreadyBinded();

    void renderVinContent(String vin, String title, String address);

    void handleBindView(boolean isBind);

    void uploadPicFail(int result);
}
