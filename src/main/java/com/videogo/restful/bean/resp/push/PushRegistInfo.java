package com.videogo.restful.bean.resp.push;

import com.videogo.restful.annotation.JsonField;

/**
 * The push service's answer to a registration: this device's token and the XMPP server
 * ("host:port") to log in to.
 */
public class PushRegistInfo {

    @JsonField(name = "deviceToken")
    private String deviceToken;

    @JsonField(name = "xmppAddress")
    private String xmppAddress;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getXmppAddress() {
        return xmppAddress;
    }
}
