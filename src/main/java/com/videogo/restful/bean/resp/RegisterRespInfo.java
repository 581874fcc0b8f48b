/*
 * Holds a registration account and code. The fields are package-private, so code in this package
 * can read and write them without the setters.
 */
package com.videogo.restful.bean.resp;

/**
 * 注册信息
 */
public class RegisterRespInfo {
    String registerAccount;
    String registerCode;

    public String getRegisterAccount() {
        return registerAccount;
    }

    public void setRegisterAccount(String registerAccount) {
        this.registerAccount = registerAccount;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }
}
