/*
 * Carries the four values that take a device off push for a user. Each field is tagged with a
 * request name in its JsonParam annotation; pushClientType is tagged clientType.
 */
package com.videogo.restful.bean.req.push;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

/**
 * Takes this device off the push service for a user.
 */
public class PushLogout extends BaseInfo {

    @JsonParam(name = "userName")
    private String userName;
    @JsonParam(name = "clientType")
    private String pushClientType;
    @JsonParam(name = "deviceToken")
    private String deviceToken;
    @JsonParam(name = "appName")
    private String appName;

    public void setUserName(String userName) { this.userName = userName; }
    /**
     * The client type comes in as an int and is held as its decimal text, so 3 becomes "3".
     */
    public void setClientType(int clientType) { this.pushClientType = String.valueOf(clientType); }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    public void setAppName(String appName) { this.appName = appName; }
}
