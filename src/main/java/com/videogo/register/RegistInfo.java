/*
 * Holds a registration form's values, with getters and setters for the user name, password, mobile
 * and pwdComplex. The email, areaId, fixedPhone, contact and address fields have getters only, so
 * they always read as the empty strings they start with.
 */
package com.videogo.register;

/**
 * A registration's form as the register screens fill it; OneStepRegisterHttpCtrl turns it into
 * the SDK's SDKRegistInfo.
 */
public class RegistInfo {

    private String userName;
    private String password;
    private String mobile;
    /**
     * This is 0 until setPwdComplex runs, and nothing here checks its range.
     */
    private int pwdComplex;
    private String email = "";
    private String areaId = "";
    private String fixedPhone = "";
    private String contact = "";
    private String address = "";

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public int getPwdComplex() { return pwdComplex; }
    public void setPwdComplex(int pwdComplex) { this.pwdComplex = pwdComplex; }
    public String getEmail() { return email; }
    public String getAreaId() { return areaId; }
    public String getFixedPhone() { return fixedPhone; }
    public String getContact() { return contact; }
    public String getAddress() { return address; }
}
