/*
 * The reply to a QR scan: Body carries the safe box code plus the name and numeric id of its
 * dealer, all read through getters only, with no setters.
 */
package com.accenture.common.domain.entiry.response;

/**
 * The safe box a QR code names, and its dealer.
 */
public class OpenByQrResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String safeBoxCode;
        private String dealerName;
        private int dealerId;

        public String getSafeBoxCode() {
            return safeBoxCode;
        }

        public String getDealerName() {
            return dealerName;
        }

        public int getDealerId() {
            return dealerId;
        }
    }
}
