/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): logging, and comparing dotted version strings.
 */
package com.amap.api.col.jm;

import android.util.Log;

public final class ba {

    public static void a(String msg) {
        Log.d("mapcore", msg);
    }

    /** Positive when v1 is the newer version, negative when v2 is, 0 when equal; null counts as oldest. */
    public static int a(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = i < p1.length ? number(p1[i]) : 0;
            int n2 = i < p2.length ? number(p2[i]) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
