/*
 * Stand-in for an internal of AMap's WebView map SDK (not served by any registry; only
 * com.amap.api.col.jm.ad uses it): the map's handler of taps and long presses.
 */
package com.amap.api.col.jm;

import android.view.MotionEvent;

public interface ac {
    /** A confirmed single tap; returns whether it was handled. */
    boolean b(MotionEvent e);

    /** A long press. */
    void c(MotionEvent e);
}
