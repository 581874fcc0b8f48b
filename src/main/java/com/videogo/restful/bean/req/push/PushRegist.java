/*
 * Carries a push registration's values as thirteen JsonParam-tagged fields. Each field has its own
 * setter, and none is read back in this class. Only the annotations tie the fields to request
 * names. pushClientType is the one field whose name differs from its tag, clientType.
 */
package com.videogo.restful.bean.req.push;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

/**
 * Registers this device with the push service: who it is for, the device's id and token, the app,
 * where it is. Type 1 is a normal registration, 4 one that takes over from another device.
 */
public class PushRegist extends BaseInfo {

    @JsonParam(name = "account")
    private String account;
    @JsonParam(name = "userName")
    private String userName;
    /**
     * This is a boxed Integer, so it stays null until setType is called, where an int field would
     * start at 0. The class comment names 1 and 4 as its values.
     */
    @JsonParam(name = "type")
    private Integer type;
    @JsonParam(name = "clientType")
    private String pushClientType;
    @JsonParam(name = "clientId")
    private String clientId;
    @JsonParam(name = "token")
    private String token;
    @JsonParam(name = "deviceId")
    private String deviceId;
    @JsonParam(name = "deviceToken")
    private String deviceToken;
    @JsonParam(name = "terminalId")
    private String terminalId;
    @JsonParam(name = "appName")
    private String appName;
    @JsonParam(name = "longitude")
    private String longitude;
    @JsonParam(name = "latitude")
    private String latitude;
    @JsonParam(name = "version")
    private String version;

    public void setAccount(String account) { this.account = account; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setType(int type) { this.type = type; }
    /**
     * Two overloads fill pushClientType: this one stores the text as given, and the next stores an
     * int's decimal text. So setClientType(2) and setClientType("2") leave the same value.
     */
    public void setClientType(String clientType) { this.pushClientType = clientType; }
    public void setClientType(int clientType) { this.pushClientType = String.valueOf(clientType); }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setToken(String token) { this.token = token; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public void setAppName(String appName) { this.appName = appName; }
    /**
     * Longitude and latitude are kept as text, so no rounding, parsing or range check happens
     * here.
     */
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setVersion(String version) { this.version = version; }
}
