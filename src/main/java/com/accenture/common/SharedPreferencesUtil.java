/*
 * Keeps string values in one private preferences file of the application. All callers share a
 * single synchronized instance; getSP reads a value, and putSP writes one.
 */
package com.accenture.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值（token、用户信息、环境等）
 */
public class SharedPreferencesUtil {

    private static final String NAME = "auditor_sp";
    private static SharedPreferencesUtil instance;
    private final Context app;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context app) {
        this.app = app;
        sp = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Replaces the instance when a different application context arrives, so the held context
        // always matches the latest caller's application.
        if (instance == null || instance.app != app) {
            instance = new SharedPreferencesUtil(app);
        }
        return instance;
    }

    /** 未保存时返回空字符串 */
    public String getSP(String key) {
        return sp.getString(key, "");
    }

    public void putSP(String key, String value) {
        // apply updates memory at once and disk later, so an immediate getSP already sees the
        // value.
        sp.edit().putString(key, value).apply();
    }
}
