/* Stand-in for Baidu map's com.baidu.mapapi.search.geocode.GeoCoder (map search service, not served).
 * Reverse geocoding answers from a small local table of city centres: the nearest within 50 km, else
 * RESULT_NOT_FOUND. Forward geocoding always answers RESULT_NOT_FOUND. Results reach the listener on the
 * main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    /**
     * These six centres are all this stub can name: a point more than 50 km from each of them gets
     * RESULT_NOT_FOUND, where the real service would name its region.
     */
    private static final Object[][] CITIES = {
            {39.9042, 116.4074, "北京市", "北京市", "东城区"},
            {31.2304, 121.4737, "上海市", "上海市", "黄浦区"},
            {23.1291, 113.2644, "广东省", "广州市", "越秀区"},
            {22.5431, 114.0579, "广东省", "深圳市", "福田区"},
            {30.2741, 120.1551, "浙江省", "杭州市", "上城区"},
            {30.5728, 104.0668, "四川省", "成都市", "青羊区"},
    };

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener l = listener;
        if (l == null || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = lookUp(option.location);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    static ReverseGeoCodeResult lookUp(LatLng point) {
        Object[] best = null;
        double bestKm = 50;
        for (Object[] city : CITIES) {
            double km = distanceKm(point.latitude, point.longitude, (Double) city[0], (Double) city[1]);
            if (km <= bestKm) {
                bestKm = km;
                best = city;
            }
        }
        return best == null ? new ReverseGeoCodeResult()
                : ReverseGeoCodeResult.found((String) best[2], (String) best[3], (String) best[4]);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public void destroy() {
        listener = null;
    }
}
