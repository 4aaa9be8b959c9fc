package com.accenture.common.domain.entiry.response;

/**
 * Reply to report/auditPattern: code and msg only.
 */
public class AuditPatternResponse extends BaseResponse {
}
