/*
 * A page of the dealer's messages: the base reply's code and msg plus a Body that holds a list of
 * message entries, each read through getters only.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * A page of the dealer's messages.
 */
public class MsgPageResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * The getter hands back this list object itself, not a copy, so changes made through it
         * are seen by every holder of this Body.
         */
        private List<AppMessageInfo> data;

        public List<AppMessageInfo> getData() {
            return data;
        }

        /**
         * messageDate is an epoch-ms string; readStatus 1 = read.
         */
        public static class AppMessageInfo {
            private String id;
            private String title;
            private String content;
            /**
             * Kept as a string, so a caller must parse it, for example with Long.parseLong, before
             * turning it into a date.
             */
            private String messageDate;
            private int readStatus;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getMessageDate() {
                return messageDate;
            }

            public int getReadStatus() {
                return readStatus;
            }
        }
    }
}
