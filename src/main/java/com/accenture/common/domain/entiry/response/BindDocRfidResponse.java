package com.accenture.common.domain.entiry.response;

/**
 * Reply to safeBox/doc/rfid/binding: code and msg only.
 */
public class BindDocRfidResponse extends BaseResponse {
}
