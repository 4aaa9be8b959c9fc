package com.accenture.common.domain.entiry.response;

/**
 * Reply to user/forgetPassword: code and msg only.
 */
public class ForgetPasswordResponse extends BaseResponse {
}
