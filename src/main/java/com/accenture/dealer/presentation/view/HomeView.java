/*
 * Home screen callbacks: render HomeAuditItem plans, error text, Context, paired show and close
 * calls for role report, audit mode, safe-box failure, audit tip, role choice and create-report
 * dialogs, navigation to login or report, a submit success dialog, and a red-point count.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.HomeAuditItem;

import java.util.List;

public interface HomeView {
    void renderPlan(List<HomeAuditItem> list);

    void showError(String message);

    Context context();

    void showRoleReportDialog();

    void closeRoleReportDialog();

    void showOpenAuditModeDialog();

    void closeOpenAuditModeDialog();

    void showOpenSafeBoxFailDialog(String message);

    void closeOpenSafeBoxFailDialog();

    void showOpenAuditTipDialog();

    void closeOpenAuditTipDialog();

    void showChooseRoleDialog();

    void closeChooseRoleDialog();

    void gotoLogin();

    void showCreateReportDialog();

    void closeCreateReportDialog();

    void goReport();

    void showSubmitSuccessDialog();

    void showRedPoint(int cnt);

}
