/*
 * Describes one device found by a search: serial, model, version, address, ports, MAC, alias,
 * online status and category. Every one of the ten fields has a plain getter and setter. There is
 * no validation or shared state, so values are kept exactly as set.
 */
package com.videogo.restful.bean.resp;

/**
 * 搜索到的设备
 *
 */
public class SearchDevice {
    private String serialNo;
    private String deviceModel;
    private String deviceVersion;
    private String ipAddress;
    /**
     * port and httpPort are separate ints; the setters accept any int, such as -1 or 70000,
     * without range checks.
     */
    private int port;
    /**
     * The MAC is kept as a string in whatever format the setter received.
     */
    private String mac;
    private String deviceAlias;
    /**
     * An int status; this class gives its values no meaning.
     */
    private int onlineStatus;
    private int httpPort;
    private String deviceCategory;

    public String getSerialNo() {
        return serialNo;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }
}
