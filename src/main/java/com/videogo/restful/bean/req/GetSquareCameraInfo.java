/*
 * Has the same shape as BaseCameraInfo, with a device serial and a channel number. It extends
 * BaseInfo directly, so it is not a BaseCameraInfo subtype.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetSquareCameraInfo extends BaseInfo {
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
