/*
 * Callbacks for an error message and the password-recovery result.
 */
package com.accenture.main.presentation.view;

public interface ForgetPwdView {
    void showError(String errorMessage);

    void findPwd(boolean isSuccess);
}
