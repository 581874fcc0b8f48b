/*
 * Carries one searched device's address, ports, model and identity as plain fields, each set by
 * its own setter, with no checks and no links between them. getSerialNo is the only getter, so
 * every other value is only written in this class.
 */
package com.videogo.device;

/**
 * A device found by its serial number; VideoGoNetSDK.searchDevice fills it from the server's
 * SearchDevice.
 */
public class SearchDeviceInfo {

    /**
     * This defaults to 0, like httpPort and port, so an unset value cannot be told apart from a
     * reported 0.
     */
    private int onlineStatus;
    private String ipAddress;
    private String serialNo;
    private String deviceAlias;
    private String deviceVersion;
    private int httpPort;
    private String mac;
    private String deviceModel;
    private int port;
    private String deviceCategory;

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    /** the device's serial number, null until a search found it */
    public String getSerialNo() {
        return serialNo;
    }
}
