package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Asks for an SMS code to bind a phone to the account (GetSmsCodeForBindReq).
 */
public class GetSmsBind extends BaseInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String value) {
        this.account = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

}
