package com.accenture.common.domain.entiry.response;

/**
 * Reply to user/token/check: code and msg only.
 */
public class VerifyTokenResponse extends BaseResponse {
}
