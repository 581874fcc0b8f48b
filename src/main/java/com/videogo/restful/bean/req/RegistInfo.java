/*
 * Holds registration data in private fields behind getters and setters. Most strings default to
 * empty, while mobile, birthday, avatarUrl and signature start null, and gender and userType start
 * at 0. password, userName and userType are protected, so subclasses can read and write them
 * directly. Every setter stores its argument unchanged, including null, with no checks.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class RegistInfo extends BaseInfo {
    private String appVersion = "";
    /**
     * One of the four string fields left null by default, so getAvatarUrl returns null rather than
     * an empty string until setAvatarUrl runs.
     */
    private String avatarUrl;
    private String birthday;
    private String city = "";
    /**
     * The getter is getClientType2 but the setter is setClientType. Bean-style introspection
     * therefore sees a read-only clientType2 and a write-only clientType, not one property.
     */
    private String clientType2 = "";
    private String countryCode = "";
    private String deviceModel = "";
    private String email = "";
    /**
     * Starts at 0 and accepts any int; no range is enforced.
     */
    private int gender = 0;
    private String mobile;
    protected String password = "";
    private String province = "";
    private String signature;
    private String nickName = "";
    protected String userName = "";
    protected int userType = 0;
    /**
     * Starts empty rather than null, unlike mobile, so getVerifyCode never returns null unless
     * null is set explicitly.
     */
    private String verifyCode = "";

    public String getMobile() {
        return this.mobile;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return this.password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getClientType2() {
        return this.clientType2;
    }

    /**
     * Stores into clientType2. Read the value back with getClientType2, because there is no
     * getClientType.
     */
    public void setClientType(String clientType) {
        this.clientType2 = clientType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getGender() {
        return this.gender;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCity() {
        return this.city;
    }

    public String getProvince() {
        return this.province;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getSignature() {
        return this.signature;
    }
}
