/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：红点联网接口
 */
public class RedPointRequest {

    @Override
    public String toString() {
        return "RedPointRequest";
    }
}
