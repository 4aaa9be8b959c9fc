/*
 * Callbacks for the home screen: plan rendering; paired show and close calls for the role choice,
 * audit mode, report creation, audit tip, safe box failure and role report dialogs; show-only
 * network error and submit success dialogs; a red point flag; and navigation to report and login.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.presentation.model.HomeAuditItem;

import java.util.List;

public interface HomeView {

    void showError(String msg);

    void renderPlan(List<HomeAuditItem> auditItems);

    Context context();

    void showChooseRoleDialog();

    void closeChooseRoleDialog();

    void showOpenAuditModeDialog();

    void closeOpenAuditModeDialog();

    void showCreateReportDialog();

    void closeCreateReportDialog();

    void goReport();

    void showNetworkErrorDialog();

    void showSubmitSuccessDialog();

    void showOpenAuditTipDialog();

    void closeOpenAuditTipDialog();

    void showRedPoint(int flag);

    void showOpenSafeBoxFailDialog(String msg);

    void closeOpenSafeBoxFailDialog();

    void showRoleReportDialog();

    void closeRoleReportDialog();

    /**
     * 跳转登录页面
     */
    void gotoLogin();


}
