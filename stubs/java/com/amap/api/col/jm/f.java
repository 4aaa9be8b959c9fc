/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only the
 * first commit's com.amap.api.col.jm.aa uses it): the debug-log switch, off.
 */
package com.amap.api.col.jm;

public final class f {
    public static boolean a = false;
}
