/*
 * Pairs a device serial with a channel number through plain getters and setters. channelNo
 * defaults to 0 and deviceSerial to null until set, and neither setter checks its input.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class BaseCameraInfo extends BaseInfo {
    private int channelNo;
    private String deviceSerial;

    public String getDeviceSerial() {
        return this.deviceSerial;
    }

    public void setChannelNo(int chNo) {
        this.channelNo = chNo;
    }

    public int getChannelNo() {
        return this.channelNo;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
