package com.accenture.common.domain.entiry.response;

/**
 * Reply to user/modifyPassword: code and msg only.
 */
public class ModifyPasswordResponse extends BaseResponse {
}
