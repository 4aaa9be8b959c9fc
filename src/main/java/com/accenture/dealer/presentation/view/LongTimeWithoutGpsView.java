/*
 * Adds a status render keyed by check id, loading-dialog control and a submit callback taking an
 * int type to the detail-render, error and Context trio.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;

import me.shaohui.bottomdialog.BaseBottomDialog;

public interface LongTimeWithoutGpsView {
    void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery data);

    void renderStatus(String checkId);

    void showError(String message);

    void showLoading();

    void closeLoading();

    Context context();

    boolean isLoading();

    BaseBottomDialog getLoadingDialog();

    void onSubmit(int type);


}
