/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

public class GetFinalStatusRequest {

    @Override
    public String toString() {
        return "GetFinalStatusRequest";
    }
}
