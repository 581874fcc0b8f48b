package com.videogo.device;

import com.videogo.restful.annotation.JsonField;

/**
 * The Wi-Fi a device is on, nested in a device item under "wifiInfoDto".
 */
@JsonField(name = "wifiInfoDto")
public class DeviceWifiInfo {

    @JsonField(name = "ssid")
    private String ssid;

    @JsonField(name = "signal")
    private int signal;

    @JsonField(name = "netType")
    private String netType;
}
