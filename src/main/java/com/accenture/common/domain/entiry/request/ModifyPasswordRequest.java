/*
 * Write-only holder for a password change. Setters store values unchanged, and nothing here
 * compares newPassword with confirmPassword or checks oldPassword.
 */
package com.accenture.common.domain.entiry.request;

/**
 * Password change of a logged-in user; the passwords are encrypted.
 */
public class ModifyPasswordRequest {
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private String userId;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
