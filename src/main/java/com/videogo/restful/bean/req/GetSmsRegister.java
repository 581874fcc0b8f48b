package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Asks for an SMS code to register a phone number (GetSmsCodeForRegisterReq): the phone, the country code sent as identyCode and the device's id sent as imageCode.
 */
public class GetSmsRegister extends BaseInfo {
    private String phoneNumber;
    private String identyCode;
    private String imageCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhone(String value) {
        this.phoneNumber = value;
    }

    public String getIdentyCode() {
        return identyCode;
    }

    public void setCountryCode(String value) {
        this.identyCode = value;
    }

    public String getImageCode() {
        return imageCode;
    }

    public void setAndroidId(String value) {
        this.imageCode = value;
    }

}
