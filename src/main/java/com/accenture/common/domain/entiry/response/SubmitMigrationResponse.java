package com.accenture.common.domain.entiry.response;

/**
 * Reply to report/migration/submit: code and msg only.
 */
public class SubmitMigrationResponse extends BaseResponse {
}
