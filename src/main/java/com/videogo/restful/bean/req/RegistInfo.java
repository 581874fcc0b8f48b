package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Registration request. Most strings default to "", but avatarUrl, birthday, mobile and signature
 * start null, so the empty case differs per getter.
 */
public class RegistInfo extends BaseInfo {
    private String appVersion = "";
    private String avatarUrl;
    private String birthday;
    private String city = "";
    /**
     * Written by setClientType and read by getClientType2. Both accessors refer to this one field.
     */
    private String clientType2 = "";
    private String countryCode = "";
    private String deviceModel = "";
    private String email = "";
    /**
     * gender and userType read 0 when they are never set.
     */
    private int gender = 0;
    private String mobile;
    /**
     * password, userName and userType are protected, so subclasses can use them without the
     * accessors.
     */
    protected String password = "";
    private String province = "";
    private String signature;
    private String nickName = "";
    protected String userName = "";
    protected int userType = 0;
    private String verifyCode = "";

    public String getMobile() {
        return this.mobile;
    }

    public void setUserType(int userType2) {
        this.userType = userType2;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setGender(int gender2) {
        this.gender = gender2;
    }

    public void setMobile(String mobile2) {
        this.mobile = mobile2;
    }

    public String getPassword() {
        return this.password;
    }

    public void setUserName(String userName2) {
        this.userName = userName2;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setPassword(String password2) {
        this.password = password2;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName2) {
        this.nickName = nickName2;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email2) {
        this.email = email2;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode2) {
        this.countryCode = countryCode2;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setVerifyCode(String verifyCode2) {
        this.verifyCode = verifyCode2;
    }

    public String getClientType2() {
        return this.clientType2;
    }

    public void setClientType(String clientType) {
        this.clientType2 = clientType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion2) {
        this.appVersion = appVersion2;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(String deviceModel2) {
        this.deviceModel = deviceModel2;
    }

    public int getGender() {
        return this.gender;
    }

    public void setCity(String city2) {
        this.city = city2;
    }

    public void setProvince(String province2) {
        this.province = province2;
    }

    public void setBirthday(String birthday2) {
        this.birthday = birthday2;
    }

    public void setAvatarUrl(String avatarUrl2) {
        this.avatarUrl = avatarUrl2;
    }

    public void setSignature(String signature2) {
        this.signature = signature2;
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
