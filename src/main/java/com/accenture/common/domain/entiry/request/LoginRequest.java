/*
 * Write-only holder of login fields. Each setter stores its value as given, so any encryption or
 * fixed device name must be applied by the caller first.
 */
package com.accenture.common.domain.entiry.request;

/**
 * Login: the password is encrypted by CipherUtils; deviceName is "Android".
 */
public class LoginRequest {
    private String account;
    /**
     * Holds exactly the string passed in; nothing in this class encrypts it.
     */
    private String password;
    private String registrationID;
    private String deviceName;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
