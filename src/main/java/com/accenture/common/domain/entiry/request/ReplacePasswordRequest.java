package com.accenture.common.domain.entiry.request;

/**
 * Sets a new password when login asked for one (no old password); the passwords are encrypted.
 */
public class ReplacePasswordRequest {
    /**
     * The account names the user, since neither an old password nor a userId is sent.
     */
    private String account;
    private String newPassword;
    private String confirmPassword;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
