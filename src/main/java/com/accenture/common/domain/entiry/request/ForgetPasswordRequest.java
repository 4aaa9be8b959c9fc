package com.accenture.common.domain.entiry.request;

/**
 * Asks for a password reset mail: account and its e-mail.
 */
public class ForgetPasswordRequest {
    private String account;
    /**
     * Carries the e-mail that goes with the account.
     */
    private String codeOrEmail;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCodeOrEmail(String codeOrEmail) {
        this.codeOrEmail = codeOrEmail;
    }
}
