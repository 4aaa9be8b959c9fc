/*
 * Callbacks for an error message and the result of sending mail.
 */
package com.accenture.main.presentation.view;

public interface ExpireView {
    void showError(String errorMessage);

    void sendMail(boolean isSuccess);
}
