/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): debug logging to logcat.
 */
package com.amap.api.col.jm;

import android.util.Log;

import java.util.Arrays;

public final class as {
    private static final String TAG = "mapcore";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(String tag, int code, Object[] args) {
        Log.d(TAG, tag + " " + code + " " + Arrays.toString(args));
    }
}
