/*
 * Contract shared by the audit tab screens: context, error messages, a loading indicator with its
 * dialog, and an optional location callback.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 基础接口类 用于处理公共方法
 */
public interface AuditBaseView {

    Context context();

    void showError(String errorMessage);

    void closeLoading();

    void showLoading();

    boolean isLoading();

    default void renderLocation(String location, String address, boolean isFromScan) {
    }

    BaseBottomDialog getLoadingDialog();

}
