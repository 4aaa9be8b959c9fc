/*
 * Three callbacks: show an error message, supply an Android Context, and render a list of
 * QueryNoSignalListResponse.VehicleCheckInfoBean items.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;

import java.util.List;

public interface ApprovalHandledView {
    void showError(String message);

    Context context();

    void renderDataList(List<QueryNoSignalListResponse.VehicleCheckInfoBean> dataList);

}
