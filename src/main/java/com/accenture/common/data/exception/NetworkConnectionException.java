/*
 * Checked exception that the request classes pass to Rx subscribers when a call fails or returns
 * nothing.
 */
package com.accenture.common.data.exception;

public class NetworkConnectionException extends java.lang.Exception {
    public NetworkConnectionException() {
        super();
    }

    public NetworkConnectionException(Throwable cause) {
        super(cause);
    }
}
