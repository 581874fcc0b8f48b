package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Asks for an SMS code to reset an account's password (GetSmsCodeForResetPwdReq): the account, a temporary token sent as identyCode and the phone sent as imageCode.
 */
public class GetSmsResetPwd extends BaseInfo {
    private String account;
    private String identyCode;
    private String imageCode;

    public String getAccount() {
        return account;
    }

    public void setAccount(String value) {
        this.account = value;
    }

    public String getIdentyCode() {
        return identyCode;
    }

    public void setTempToken(String value) {
        this.identyCode = value;
    }

    public String getImageCode() {
        return imageCode;
    }

    public void setPhone(String value) {
        this.imageCode = value;
    }

}
