/*
 * Login reply nesting a token and a User inside Body. Only getters exist, so a reply without body
 * or user gives null from getBody or getUser, and reading through them then needs null checks.
 */
package com.accenture.common.domain.entiry.response;

/**
 * Login reply: the token and the user.
 */
public class LoginResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String token;
        /**
         * Null when the reply carries no user, so getUser().getRole() would throw.
         */
        private User user;

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }

        /**
         * role: 1 dealer, 2 auditor, 3 osp; bindSafeBox 0/1.
         */
        public static class User {
            private String userId;
            private String userName;
            private String account;
            /**
             * A primitive int, so a missing role reads 0, which matches none of the listed roles;
             * bindSafeBox likewise reads 0 when absent.
             */
            private int role;
            private String dealerId;
            private int bindSafeBox;

            public String getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public String getAccount() {
                return account;
            }

            public int getRole() {
                return role;
            }

            public String getDealerId() {
                return dealerId;
            }

            public int getBindSafeBox() {
                return bindSafeBox;
            }
        }
    }
}
