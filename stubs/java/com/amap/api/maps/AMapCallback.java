/*
 * Stand-in for AMap's com.amap.api.maps.AMapCallback (not served by any registry): a one-result
 * callback, used by the AMap internals in com.amap.api.col.jm.
 */
package com.amap.api.maps;

public interface AMapCallback<T> {
    void onCallback(T result);
}
