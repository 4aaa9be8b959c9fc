package com.accenture.common.domain.entiry.response;

/**
 * Reply to report/auditorType: code and msg only.
 */
public class AuditorTypeResponse extends BaseResponse {
}
