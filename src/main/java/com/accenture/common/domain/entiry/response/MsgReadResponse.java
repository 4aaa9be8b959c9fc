package com.accenture.common.domain.entiry.response;

/**
 * Reply to message/read: code and msg only.
 */
public class MsgReadResponse extends BaseResponse {
}
