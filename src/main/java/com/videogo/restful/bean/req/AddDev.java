package com.videogo.restful.bean.req;

/**
 * The device's validate code, sent as validateCode; the serial is BaseDevInfo's deviceSerial.
 */
public class AddDev extends BaseDevInfo {
    private String validateCode;

    public String getValidateCode() {
        return this.validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }
}
