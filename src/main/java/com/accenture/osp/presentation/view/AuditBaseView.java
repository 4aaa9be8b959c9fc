/*
 * Loading, error and context callbacks shared by the audit tab views; renderLocation defaults to
 * doing nothing, so overriding it is optional.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface AuditBaseView {

    void showLoading();

    void closeLoading();

    boolean isLoading();

    void showError(String msg);

    BaseBottomDialog getLoadingDialog();

    Context context();

    default void renderLocation(String location, String address, boolean isFromScan) {

    }

}
