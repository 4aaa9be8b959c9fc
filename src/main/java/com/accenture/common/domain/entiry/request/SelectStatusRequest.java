package com.accenture.common.domain.entiry.request;

/**
 * Final-status choice list: an empty body.
 */
public class SelectStatusRequest {
}
