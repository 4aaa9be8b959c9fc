package com.accenture.common.domain.entiry.response;

/**
 * Reply to user/replacePassword: code and msg only.
 */
public class ReplacePasswordResponse extends BaseResponse {
}
