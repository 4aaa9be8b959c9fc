/*
 * Callbacks for an update prompt with download URL, forgot-password, coded errors, and home.
 */
package com.accenture.main.presentation.view;

public interface LoginView {
    void showUpdateDlg(String downloadUrl);

    void forgetPassword();

    void showError(int code, String errorMessage);

    /**
     * 进入首页
     */
    void goHome();
}
