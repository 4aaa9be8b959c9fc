/*
 * Safe box screen callbacks: render a SafeBoxModel, show loading and errors, supply a context, and
 * setOpenResult with a result code and an Intent.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;
import android.content.Intent;

import com.accenture.osp.presentation.model.SafeBoxModel;

public interface SafeBoxView {

    Context context();

    void render(SafeBoxModel safeBoxModel);

    void showLoading();

    void closeLoading();

    void showError(String msg);

    void setOpenResult(int resultCode, Intent data);

}
