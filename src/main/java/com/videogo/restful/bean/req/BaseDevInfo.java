/*
 * Holds one device serial, null until setDeviceSerial runs. AddDev, AddVodComment and
 * BaseDetectorInfo all inherit it from here.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class BaseDevInfo extends BaseInfo {
    private String deviceSerial;

    public String getDeviceSerial() {
        return this.deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
