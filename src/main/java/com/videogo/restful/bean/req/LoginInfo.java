package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class LoginInfo extends BaseInfo {
    /**
     * Every field except sessionKey starts as an empty string, so the getters return "" rather
     * than null until set. A setter given null still stores null.
     */
    private String account = "";
    private String appId = "";
    private String captchaCode = "";
    private String captchaId = "";
    private String clientIp = "";
    private String deviceId = "";
    private String password = "";
    private String pushToken = "";
    /**
     * Starts null, unlike the other fields, so callers need a null check here rather than an empty
     * check.
     */
    private String sessionKey = null;

    public String getCaptchaCode() {
        return this.captchaCode;
    }

    public String getCaptchaId() {
        return this.captchaId;
    }

    public void setCaptchaCode(String captchaCode2) {
        this.captchaCode = captchaCode2;
    }

    public String getAccount() {
        return this.account;
    }

    public void setCaptchaId(String captchaId2) {
        this.captchaId = captchaId2;
    }

    public String getPassword() {
        return this.password;
    }

    public void setAccount(String account2) {
        this.account = account2;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setPassword(String password2) {
        this.password = password2;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setAppId(String appId2) {
        this.appId = appId2;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    public void setDeviceId(String deviceId2) {
        this.deviceId = deviceId2;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setClientIp(String clientIp2) {
        this.clientIp = clientIp2;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setPushToken(String pushToken2) {
        this.pushToken = pushToken2;
    }

    public void setSessionKey(String sessionKey2) {
        this.sessionKey = sessionKey2;
    }
}
