/*
 * Holds a server reply's numeric code and message. isOk turns that code into a success check, and
 * for logout, inactive, repeat-login and token codes it also opens the login screen. The relogin
 * flag and last code are static, so all response instances share them, and needRelogin reads what
 * the latest isOk call left.
 */
package com.accenture.common.domain.entiry.response;

import android.content.Context;
import android.content.Intent;

import com.accenture.common.presentation.util.ContextUtils;

public class BaseResponse {
    public static final int STATUS_OK = 200;
    public static final int STATUS_MULTI_USER = 403; //用户重复登录
    public static final int STATUS_DCM_LOGOUT = 210; //DCM 退出登录
    public static final int STATUS_INACTIVE = 213;
    private static boolean needRelogin = false;
    private static int reloginCode; // 重新登陆的code
    private static final int STATUS_TOKEN_EMPTY = 302;
    private static final int STATUS_TOKEN_INVALID = 303;
    /**
     * Starting at -1 means a response whose code was never filled in is not OK.
     */
    protected int code = -1;
    protected String msg;

    public boolean isOk() {
        // Every code is recorded here, not just the relogin ones, so reloginCode always holds the
        // code from the last isOk call.
        setReloginCode(code);
        // Only these three codes set the static flag. The token codes below open the login screen
        // without setting it.
        if ((STATUS_DCM_LOGOUT == code) || (STATUS_INACTIVE == code) || (STATUS_MULTI_USER == code)) {
            setNeedRelogin(true);
            Context context = ContextUtils.getInstance().getContext();
            // With no registered context the redirect is skipped, but the flag is still set and
            // the method still returns false.
            if (null != context) {
                Intent intent = new Intent("com.accenture.main.login");
                // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK also lets a
                // non-activity context start the activity, so login becomes the root of a fresh
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // token认证不通过，弹出登陆
        if (STATUS_TOKEN_EMPTY == code || STATUS_TOKEN_INVALID == code) {
            Context context = ContextUtils.getInstance().getContext();
            if (null != context) {
                Intent intent = new Intent("com.accenture.main.login");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        if (STATUS_OK != code) {
            return false;
        } else {
            return true;
        }
    }

    public static void setNeedRelogin(boolean needRelogin) {
        BaseResponse.needRelogin = needRelogin;
    }

    public static boolean needRelogin() {
        // After isOk sees 403 this returns true; after 210 or 213 it returns false even though the
        // flag was set. isOk never clears the flag, so a later code such as 200 keeps this
        // returning true until setNeedRelogin(false) is called.
        if (!needRelogin || (STATUS_DCM_LOGOUT == reloginCode) || (STATUS_INACTIVE == reloginCode)) {
            return false;
        }
        return true;
    }

    public static int getReloginCode() {
        return reloginCode;
    }

    public static void setReloginCode(int reloginCode) {
        BaseResponse.reloginCode = reloginCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
