/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.ad uses it): the map's host, giving the view the map is drawn in.
 */
package com.amap.api.col.jm;

import android.view.View;

public interface ae {
    View f();
}
