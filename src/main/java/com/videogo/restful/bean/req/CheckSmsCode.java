/*
 * Holds an account and the SMS code entered for it. The code is set through setCode but read back
 * through getSmsCode; both use the smsCode field.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * An SMS code to check for an account (VerifySmsCodeReq).
 */
public class CheckSmsCode extends BaseInfo {
    private String account;
    private String smsCode;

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

}
