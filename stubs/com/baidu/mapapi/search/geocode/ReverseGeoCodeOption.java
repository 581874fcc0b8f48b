/* Stand-in for Baidu map's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption (not served). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
