/*
 * Holds a device's online state, tagged to be read from a nested "deviceInfoExt" object. It has a
 * status code, the online and offline times as text, and an offline reason code.
 */
package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

/**
 * 设备扩展信息: the online state nested in a device item under "deviceInfoExt".
 */
@JsonField(name = "deviceInfoExt")
public class DeviceItemExt {

    /**
     * No code in this class assigns the fields, so the ints stay 0 and the strings null unless
     * they are filled from outside. No status or reason values are defined here.
     */
    @JsonField(name = "onlineStatus")
    private int onlineStatus;

    @JsonField(name = "onlineTime")
    private String onlineTime;

    @JsonField(name = "offlineTime")
    private String offlineTime;

    @JsonField(name = "offlineReason")
    private int offlineReason;

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public int getOfflineReason() {
        return offlineReason;
    }
}
