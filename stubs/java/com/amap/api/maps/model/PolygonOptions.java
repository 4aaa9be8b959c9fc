/*
 * Stand-in for AMap's com.amap.api.maps.model.PolygonOptions (not served by any registry): a
 * polygon's corners, copied when added. Nothing is drawn, so colours and stroke are not kept.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
