/*
 * Three callbacks for an error message, an Android Context and a list of MigrationApplyInfo
 * entries, unlike the approval views that take vehicle check beans.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;

import java.util.List;

public interface ApprovalSubmittedView {
    void showError(String message);

    Context context();

    void renderDataList(List<MigrationApplyListResponse.MigrationApplyInfo> dataList);

}
