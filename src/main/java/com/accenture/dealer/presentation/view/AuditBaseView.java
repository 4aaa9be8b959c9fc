/*
 * Shared by the car, document, invoice and key audit views: error text, a Context, and control of
 * a loading dialog (show, close, query, fetch).
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface AuditBaseView {
    void showError(String message);

    Context context();

    void showLoading();

    void closeLoading();

    boolean isLoading();

    BaseBottomDialog getLoadingDialog();

    /**
     * The body is empty, so implementers need not override it.
     */
    default void renderLocation(String location, String address) {
    }
}
