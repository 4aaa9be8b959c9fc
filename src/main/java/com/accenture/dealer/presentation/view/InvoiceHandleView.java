/*
 * Renders one VehicleCheckInfoBeanQuery detail and supplies error display and a Context; it has no
 * loading or submit methods.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;

public interface InvoiceHandleView {
    void renderDetail(QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery data);

    Context context();

    void showError(String message);


}
