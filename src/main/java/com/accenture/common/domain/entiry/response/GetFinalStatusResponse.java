package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * The final-status codes and their labels.
 */
public class GetFinalStatusResponse extends BaseResponse {
    private List<Body> body;

    public List<Body> getBody() {
        return body;
    }

    public static class Body {
        /** -1 until the server names it: the presenters' placeholder entries are skipped as "no status". */
        private int type = -1;
        /**
         * The label shown for the code in type.
         */
        private String value;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
