/*
 * Home screen contract: renders the audit plan list and opens or closes its dialogs in show and
 * close pairs, except the submit-success and network-error dialogs, which have no close method
 * here, plus navigation to the report and login screens.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.HomeAuditItem;

import java.util.List;

public interface HomeView {

    Context context();

    void renderPlan(List<HomeAuditItem> auditItemList);

    void showError(String message);

    void showCreateReportDialog();

    void closeCreateReportDialog();

    void showRoleReportDialog();

    void closeRoleReportDialog();

    void showChooseRoleDialog();

    void closeChooseRoleDialog();

    void showOpenAuditTipDialog();

    void closeOpenAuditTipDialog();

    void showOpenAuditModeDialog(int selectIndex);

    void closeOpenAuditModeDialog();

    void showOpenSafeBoxFailDialog(String msg);

    void closeOpenSafeBoxFailDialog();

    void showSubmitSuccessDialog();

    void showNetworkErrorDialog();

    void goReport();

    void gotoLogin();
}
