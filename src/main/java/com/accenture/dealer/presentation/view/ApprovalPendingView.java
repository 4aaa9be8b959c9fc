/*
 * Same three-method contract as ApprovalHandledView: an error message, an Android Context, and a
 * list of VehicleCheckInfoBean items to render.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;

import java.util.List;

public interface ApprovalPendingView {
    void showError(String message);

    Context context();

    void renderDataList(List<QueryNoSignalListResponse.VehicleCheckInfoBean> dataList);


}
