/*
 * Same three calls as InvoiceHandleView: render one VehicleCheckInfoBeanQuery detail, show an
 * error, and supply a Context.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;

public interface LongTimeHandleView {
    void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery data);

    void showError(String message);

    Context context();


}
