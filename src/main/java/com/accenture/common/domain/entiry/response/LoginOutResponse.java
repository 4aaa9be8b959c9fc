package com.accenture.common.domain.entiry.response;

/**
 * Reply to user/logOut: code and msg only.
 */
public class LoginOutResponse extends BaseResponse {
}
