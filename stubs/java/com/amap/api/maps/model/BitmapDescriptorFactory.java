/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (not served by any
 * registry): makes marker images from a bitmap or from a drawable of the app, decoded with the
 * context the map was created with (AMapWrapper sets it).
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context context;

    private BitmapDescriptorFactory() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
