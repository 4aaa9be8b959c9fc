/*
 * Reports whether the device has a connected network, either directly or as an Rx Observable. A
 * null context or a missing ConnectivityManager counts as offline.
 */
package com.accenture.common.presentation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.rxjava3.core.Observable;

/**
 * 网络状态
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 订阅时检查一次网络，发出结果
     */
    public static Observable<Boolean> rxNetworkConnected(Context context) {
        // fromCallable runs the check on each subscription, so the answer reflects the network at
        // that moment, not when the Observable was built; it emits once and completes.
        return Observable.fromCallable(() -> isNetworkConnected(context));
    }
}
