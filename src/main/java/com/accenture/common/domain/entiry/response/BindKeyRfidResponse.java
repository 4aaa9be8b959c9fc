package com.accenture.common.domain.entiry.response;

/**
 * Reply to safeBox/key/rfid/binding: code and msg only.
 */
public class BindKeyRfidResponse extends BaseResponse {
}
