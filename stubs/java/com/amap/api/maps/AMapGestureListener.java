/*
 * Stand-in for AMap's com.amap.api.maps.AMapGestureListener (not served by any registry): the map
 * gestures that com.amap.api.col.jm.ad forwards.
 */
package com.amap.api.maps;

public interface AMapGestureListener {
    void onDown(float x, float y);

    void onUp(float x, float y);

    void onFling(float velocityX, float velocityY);

    void onLongPress(float x, float y);

    void onScroll(float distanceX, float distanceY);

    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);
}
