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

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public String getAccount() {
        return this.account;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * The login screens' names for the same fields: the account is the user name, the client
     * info is the app id, the extra info the client ip slot, the hardware code the device id and
     * the hardware name the push token slot, as LoginReq sends them.
     */
    public String getUserName() {
        return account;
    }

    public void setClientInfo(String clientInfo) {
        if (clientInfo != null) {
            setAppId(clientInfo);
        }
    }

    public void setExtraInfo(String extraInfo) {
        setClientIp(extraInfo);
    }

    public void setHardwareCode(String hardwareCode) {
        setDeviceId(hardwareCode);
    }

    public void setHardwareName(String hardwareName) {
        setPushToken(hardwareName);
    }

    /** The code the server asked this login to be confirmed with. */
    public void setVerifyCode(String verifyCode) {
        setCaptchaCode(verifyCode);
    }

    public void setVerifyAccount(String verifyAccount) {
        setCaptchaId(verifyAccount);
    }

    /** The confirmed login repeats the password it already sends. */
    public void setVerifyPassword(String verifyPassword) {
        setPassword(verifyPassword);
    }
}
