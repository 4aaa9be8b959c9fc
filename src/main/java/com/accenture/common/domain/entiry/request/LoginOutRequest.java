/*
 * Carries no fields; toString returns only the class name.
 */
package com.accenture.common.domain.entiry.request;

/**
 * 类描述：发送登出联网接口
 */
public class LoginOutRequest {

    @Override
    public String toString() {
        return "LoginOutRequest";
    }
}
