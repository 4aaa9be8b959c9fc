/*
 * Stand-in for AMap's com.amap.api.maps.model.CircleOptions (not served by any registry): a
 * circle's centre and radius in metres. Nothing is drawn, so colours and stroke are not kept.
 */
package com.amap.api.maps.model;

public class CircleOptions {
    private LatLng center;
    private int radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(int width) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
