package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * A device serial number to look up (SearchBySerialReq).
 */
public class SearchInfo extends BaseInfo {
    private String deviceSerial;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String value) {
        this.deviceSerial = value;
    }

}
