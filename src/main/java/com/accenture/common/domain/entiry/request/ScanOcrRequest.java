package com.accenture.common.domain.entiry.request;

/**
 * Invoice photo sent to OCR: the file path of the multipart part and the token header.
 */
public class ScanOcrRequest {
    /**
     * A local file path; the file itself is sent as the multipart part.
     */
    private String path;
    private String token;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
