/*
 * Callbacks for a change-password screen: context, errors, password tips, and the change result.
 */
package com.accenture.main.presentation.view;

import android.content.Context;

public interface ChangePasswordView {
    Context context();

    void showError(String message);

    void showPasswordTip(String msg);

    void change(boolean isChanged);
}
