/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate (not served by any registry): a camera move,
 * here to a given position.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
