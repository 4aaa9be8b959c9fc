/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (not served by any
 * registry): an android.location.Location copied from another one.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
