package com.accenture.common.domain.entiry.request;

/**
 * Today's and tomorrow's plans of the logged-in user: an empty body.
 */
public class ReportListRequest {
}
