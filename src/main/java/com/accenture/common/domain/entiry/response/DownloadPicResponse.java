package com.accenture.common.domain.entiry.response;

/**
 * A stored picture: body is the Base64 of the image.
 */
public class DownloadPicResponse extends BaseResponse {
    /**
     * Base64 text that must be decoded before an image can be built.
     */
    private String body;

    public String getBody() {
        return body;
    }
}
