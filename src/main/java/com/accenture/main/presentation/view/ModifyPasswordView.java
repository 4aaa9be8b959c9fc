/*
 * Callbacks for a modify-password screen: context, errors, password tips, and the result.
 */
package com.accenture.main.presentation.view;

import android.content.Context;

public interface ModifyPasswordView {
    Context context();

    void showError(String message);

    void showPasswordTip(String msg);

    void modifyPwd(boolean isChanged);
}
