package com.accenture.common.domain.entiry.response;

/**
 * Reply to a picture upload: body is the picture id (or, for a local save, the request as JSON).
 */
public class UploadPicResponse extends BaseResponse {
    /**
     * The body is either a picture id or JSON text. Only the call that produced it tells which.
     */
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
