/*
 * Stand-in for AMap's com.amap.api.maps.AMapWrapper (not served by any registry), which drives a
 * map drawn by JavaScript in the app's WebView. No map is drawn here: the wrapper owns one AMap
 * that keeps what the app adds, hands it to getMapAsyn's listener, and leaves touches to the
 * WebView.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.accenture.main.presentation.view.ui.amap.MAWebViewWrapper;
import com.amap.api.maps.model.BitmapDescriptorFactory;

public class AMapWrapper {
    private final AMap aMap = new AMap();

    public AMapWrapper(Context context, MAWebViewWrapper webView) {
        BitmapDescriptorFactory.setContext(context);
    }

    public void getMapAsyn(AMap.OnMapReadyListener listener) {
        listener.onMapReady(aMap);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
