/*
 * Callbacks for the audit host screen; AuditActivity below implements them.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

public interface AuditView {

    Context context();

    void showError(String msg);

    void hasUser(boolean isExisted);
}
