/*
 * Carries the three values of a password reset: the account, the SMS code it received and the new
 * password. Each is a plain field with a getter and a setter.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * A password reset with the SMS code sent to the account (ResetPwdReq).
 */
public class ResetPwdInfo extends BaseInfo {
    private String account;
    private String smsCode;
    private String newPassword;

    public String getAccount() {
        return account;
    }

    public void setAccount(String value) {
        this.account = value;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setCode(String value) {
        this.smsCode = value;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * setPassword fills newPassword, so getNewPassword returns what was set here; setCode likewise
     * fills smsCode.
     */
    public void setPassword(String value) {
        this.newPassword = value;
    }

}
