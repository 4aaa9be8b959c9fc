package com.accenture.common.domain.entiry.response;

/**
 * Reply to report/generate: body is the id of the report.
 */
public class GenerateResponse extends BaseResponse {
    /**
     * The report id that later requests carry as reportId.
     */
    private String body;

    public String getBody() {
        return body;
    }
}
