/*
 * Safe box screen contract: renders a SafeBoxModel, toggles loading, and passes an open result
 * code and intent back.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;
import android.content.Intent;

import com.accenture.auditor.presentation.model.SafeBoxModel;

public interface SafeBoxView {

    Context context();

    void showError(String error);

    void render(SafeBoxModel safeBoxModel);

    void showLoading();

    void closeLoading();

    void setOpenResult(int result, Intent data);
}
