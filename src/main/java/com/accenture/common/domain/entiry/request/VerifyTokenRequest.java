/*
 * Carries no fields, so the request is only its type; toString returns just the class name.
 */
package com.accenture.common.domain.entiry.request;

public class VerifyTokenRequest {
    @Override
    public String toString() {
        return "VerifyTokenRequest";
    }
}
