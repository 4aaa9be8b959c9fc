/*
 * Logging by tag: d prints only for tags switched on through setDebug, while both e methods always
 * print. The switches live in a concurrent map, so they can be set from static blocks on any
 * thread.
 */
package com.accenture.common.presentation.util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志：每个 TAG 单独打开或关闭调试输出
 */
public class LogUtils {

    private static final Map<String, Boolean> DEBUG = new ConcurrentHashMap<>();

    public static void setDebug(String tag, boolean debug) {
        DEBUG.put(tag, debug);
    }

    private static boolean isDebug(String tag) {
        Boolean debug = DEBUG.get(tag);
        // Tags never set count as off. A null tag throws, because ConcurrentHashMap rejects null
        // keys.
        return debug != null && debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug(tag)) {
            // String.valueOf makes a null msg print as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
