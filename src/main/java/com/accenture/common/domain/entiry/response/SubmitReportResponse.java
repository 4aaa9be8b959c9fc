package com.accenture.common.domain.entiry.response;

/**
 * Reply to report/submitReport: code and msg only.
 */
public class SubmitReportResponse extends BaseResponse {
}
