/*
 * The version check reply: Body gives the newest version string and its download URL, both
 * read-only; nothing here compares versions.
 */
package com.accenture.common.domain.entiry.response;

/**
 * The newest app version and where to get it.
 */
public class UpdateResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String version;
        private String downloadUrl;

        public String getVersion() {
            return version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
