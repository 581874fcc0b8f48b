package com.videogo.restful.bean.req;

/**
 * This deviceSerial is separate from BaseDevInfo's, so setDeviceSerial2 leaves getDeviceSerial
 * unchanged.
 */
public class AddDev extends BaseDevInfo {
    private String deviceSerial;

    public String getDeviceSerial2() {
        return this.deviceSerial;
    }

    public void setDeviceSerial2(String deviceSerial2) {
        this.deviceSerial = deviceSerial2;
    }

    /** The device's validate code, sent as validateCode. */
    public void setValidateCode(String validateCode) {
        setDeviceSerial2(validateCode);
    }
}
