/*
 * Collects the result of a login: the result code, session and token strings, flags, expiry, and
 * the user and cloud-account objects. Values arrive through setters with no validation.
 * getSessionId, getSportsFlag and isAccountVerified read fields that also have setters, and
 * isAccountVerified reads the same field as isVerified.
 */
package com.videogo.restful.bean.resp;

public class LoginRespData {
    private int resultCode;
    private int loginMode;
    private String sessionId;
    private String token;
    private String refreshToken;
    private int pushFlag;
    private boolean verified;
    /**
     * The expiry is an int, and this class does not fix its unit.
     */
    private int expireTime;
    private UserDto userDto;
    private HikCloudUser cloudUser;
    /**
     * Starts non-null, so getSessionKey returns a non-null string until setSessionKey is given
     * null.
     */
    private String sessionKey = "";

    private int areaId;
    private int level;

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setCloudUser(HikCloudUser cloudUser) {
        this.cloudUser = cloudUser;
    }

    public void setUserDto(UserDto userDto) {
        this.userDto = userDto;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setPushFlag(int pushFlag) {
        this.pushFlag = pushFlag;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public UserDto getUserDto() {
        return userDto;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The session the SDK sends with its requests (the reply's "userCode"). */
    public String getSessionId() {
        return sessionId;
    }

    /** 1 when the account is a sports account (the reply's "minute", the login mode). */
    public int getSportsFlag() {
        // Returns loginMode, the value given to setLoginMode; no separate flag field exists.
        return loginMode;
    }

    /** Whether the account was confirmed (the reply's "isRegist"). */
    public boolean isAccountVerified() {
        // Reads the same field as isVerified, so the two always return the same value.
        return verified;
    }
}
