/*
 * Offers two static helpers for fence work. One checks a fence status string against three fixed
 * illegal values. The other converts a GPS Location into AMap coordinates with the AMap
 * CoordinateConverter and returns them as a latitude, longitude list.
 */
package com.accenture.common.presentation.util;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenceUtils {
    private static final String TAG = "FenceUtils";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private FenceUtils() {
    }

    /**
     * 判断电子围栏状态是否合法
     *
     * @param status 电子围栏状态
     * @return true while legal, otherwise false.
     */
    public static boolean isLegal(String status) {
        // Pairs the status with each of the three illegal values using String.equals. Any match
        // survives the filter and is mapped to false. When none match, the stream is empty and
        // blockingFirst returns its default true. For example "?" gives false and any unlisted
        // string gives true.
        return Observable.combineLatest(Observable.just(status), Observable.fromIterable(Arrays.asList("不在圈", "?", "-")), String::equals)
                //只要有一个相等就证明错误（相等为true)
                .filter(isIllegal -> isIllegal)
                //有相等的则不合法，都没有相等时取默认值true
                .map(isIllegal -> !isIllegal)
                .blockingFirst(true);
    }

    /**
     * 把GPS坐标转换成高德地图的坐标系
     *
     * @param location GPS坐标
     * @return 纬度 + 经度
     */
    public static List<Double> fromGpsToAmap(Location location, Context context) {
        List<Double> list = new ArrayList<>();
        AMapLocation amapLocation = new AMapLocation(location);
        // 坐标转换
        CoordinateConverter converter = new CoordinateConverter(context);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 DPoint类型
        try {

            LogUtils.d(TAG, "fromGpsToAmap: location lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
            converter.coord(new DPoint(location.getLatitude(), location.getLongitude()));
// 执行转换操作
            DPoint desLatLng = converter.convert();
            // When convert yields null the list stays empty, so callers must check its size before
            // reading index 0 and 1.
            if (desLatLng != null) {
                list.add(desLatLng.getLatitude());
                list.add(desLatLng.getLongitude());
                amapLocation.setLatitude(desLatLng.getLatitude());
                amapLocation.setLongitude(desLatLng.getLongitude());
            }
        } catch (Exception e) {
            // The exception is only logged, so the caller gets the list as built so far, normally
            // empty.
            LogUtils.d(TAG, "fromGpsToAmap: e=" + e);
        }
        return list;

    }
}
