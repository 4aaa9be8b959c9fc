/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.aa uses it): holder of a downloaded bundle.
 */
package com.amap.api.col.jm;

public final class y {

    /** A downloaded zip and the version it carries. */
    public static class a {
        public byte[] a;
        public String b;
    }
}
