/*
 * Adds nothing to BaseResponse, so it offers only the code, message and isOk check.
 */
package com.accenture.common.domain.entiry.response;

public class ApproveReportResponse extends BaseResponse {
}
