package com.accenture.common.domain.entiry.request;

/**
 * The scanned safe box QR text.
 */
public class OpenByQrRequest {
    /**
     * The scanned text as given, with no parsing here.
     */
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
