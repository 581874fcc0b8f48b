/* Stand-in for Baidu map's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (not served). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
    }

    private String address = "";
    private AddressComponent addressDetail;

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    static ReverseGeoCodeResult found(String province, String city, String district) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = ERRORNO.NO_ERROR;
        result.addressDetail = new AddressComponent();
        result.addressDetail.province = province;
        result.addressDetail.city = city;
        result.addressDetail.district = district;
        // The address is only province, city and district joined; the service's answer also names
        // the street.
        result.address = province + city + district;
        return result;
    }
}
