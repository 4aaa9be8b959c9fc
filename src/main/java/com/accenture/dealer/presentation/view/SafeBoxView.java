/*
 * Renders a SafeBoxModel, shows errors and a loading state, supplies a Context, and hands back a
 * result code with an Intent.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;
import android.content.Intent;

import com.accenture.dealer.presentation.model.SafeBoxModel;

public interface SafeBoxView {
    void render(SafeBoxModel model);

    void showError(String message);

    Context context();

    void showLoading();

    void closeLoading();

    void setOpenResult(int resultCode, Intent intent);
}
