/*
 * Gathers a registration's values in one object. The constructor stores fourteen of them in a
 * fixed order, and three setters add the id card, SMS code and ticket later; the other fields keep
 * their defaults because nothing here changes them. pwdComplex, areaId, fixedPhone, contact,
 * address, hardwareCode, hardwareName, idCard, smsCode and ticket have no getter in this class.
 */
package com.videogo.restful;

/**
 * What a registration hands to VideoGoNetSDK.regist: the account and password, the user's
 * details and this client's hardware code and name. An empty session key means a plain
 * registration with a password; a third-party registration carries that platform's key.
 */
public class SDKRegistInfo {

    private String password;
    private String account;
    private String userName;
    private String mobile;
    private int pwdComplex;
    private String sessionKey;
    private String email;
    private String areaId;
    private String fixedPhone;
    private String contact;
    private String address;
    private String hardwareCode;
    private String hardwareName;
    private String nickName;

    private String idCard;
    private String smsCode;
    private String ticket;
    /**
     * These start as empty strings rather than null and have no setters, so their getters always
     * return them unchanged.
     */
    private String appVersion = "";
    private String province = "";
    private String countryCode = "";
    private String city = "";
    /**
     * This is read from Build.MODEL of the running device when the object is built, not when
     * getDeviceModel is called.
     */
    private String deviceModel = android.os.Build.MODEL;
    /**
     * Copies ClientInfo's constant, so this always matches ClientInfo.getClientType.
     */
    private String clientType = ClientInfo.CLIENT_TYPE;
    private int userType = 0;
    /**
     * signature and avatarUrl are never assigned here, so their getters return null, while
     * userType and gender stay 0.
     */
    private String signature;
    private String avatarUrl;
    private int gender = 0;

    /**
     * The arguments are positional and mostly Strings, so swapping two, such as account and
     * userName, still compiles. Each reference is stored as given, without checks.
     */
    public SDKRegistInfo(String password, String account, String userName, String mobile, int pwdComplex,
                         String sessionKey, String email, String areaId, String fixedPhone, String contact,
                         String address, String hardwareCode, String hardwareName, String nickName) {
        this.password = password;
        this.account = account;
        this.userName = userName;
        this.mobile = mobile;
        this.pwdComplex = pwdComplex;
        this.sessionKey = sessionKey;
        this.email = email;
        this.areaId = areaId;
        this.fixedPhone = fixedPhone;
        this.contact = contact;
        this.address = address;
        this.hardwareCode = hardwareCode;
        this.hardwareName = hardwareName;
        this.nickName = nickName;
    }

    public String getPassword() { return password; }
    public String getAccount() { return account; }
    public String getUserName() { return userName; }
    public String getMobile() { return mobile; }
    public String getSessionKey() { return sessionKey; }
    public String getEmail() { return email; }
    public String getNickName() { return nickName; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    public void setTicket(String ticket) { this.ticket = ticket; }
    public String getAppVersion() { return appVersion; }
    public String getProvince() { return province; }
    public String getCountryCode() { return countryCode; }
    public String getCity() { return city; }
    public String getDeviceModel() { return deviceModel; }
    public String getClientType() { return clientType; }
    public int getUserType() { return userType; }
    public String getSignature() { return signature; }
    public String getAvatarUrl() { return avatarUrl; }
    public int getGender() { return gender; }
}
