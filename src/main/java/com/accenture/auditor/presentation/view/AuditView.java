/*
 * Host audit screen contract; hasUser delivers an existence check result.
 */
package com.accenture.auditor.presentation.view;

import android.content.Context;

public interface AuditView {

    Context context();

    void showError(String msg);

    void hasUser(boolean isExisted);

}
