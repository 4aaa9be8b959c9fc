/*
 * Renders one MigrationApplyMsgInfo detail, shows error text and supplies a Context; there are no
 * list or submit calls.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;

public interface MigrationApprovalView {
    void renderDetail(MigrationApplyMsgResponse.MigrationApplyMsgInfo detail);

    void showError(String message);

    Context context();


}
