/*
 * Holds one device's data as plain fields, each filled by its own setter; nothing is set at
 * construction, so every String stays null and every number 0 until its setter runs. The only
 * logic reads two of these fields. canUpgrade combines the nested online state with the upgrade
 * flag, so both setOnlineInfo and setNeedUpgrade must have run before it can return true.
 */
package com.videogo.device;

/**
 * A device of the account as the device screens use it, made from the server's DeviceItem (DeviceItem.toDeviceInfoEx).
 */
public class DeviceInfoEx {

    /**
     * None of these fields has a getter here. Only onlineInfo and needUpgrade are ever read, by
     * canUpgrade; the rest are only written in this class.
     */
    private int alarmSoundMode;
    private int belongNo;
    private String belongSerial;
    private int belongState;
    private String casIp;
    private int casPort;
    private int cloudServiceStatus;
    private int cmdPort;
    private int defence;
    private String deviceId;
    private String deviceIp;
    private String name;
    private int devicePort;
    private String deviceSerial;
    private int diskNum;
    private String diskStatus;
    private String encryptPwd;
    private String fullModel;
    private String fullSerial;
    private int httpPort;
    private int encrypt;
    private int localCmdPort;
    private String localIp;
    private int localDevicePort;
    private int localStreamPort;
    private int localHttpPort;
    private String maskIp;
    private String model;
    /**
     * canUpgrade reads this as a flag, so any nonzero value counts as needing an upgrade, not just
     * 1. The default 0 counts as not needing one.
     */
    private int needUpgrade;
    private int netType;
    private int offlineNotify;
    /**
     * This is separate from onlineInfo's own status. canUpgrade never reads this field, so setting
     * it alone does not make the device count as online there.
     */
    private int status;
    /**
     * This stays null until setOnlineInfo runs, and canUpgrade treats null as not online instead
     * of failing. The object is held by reference, so a later setOnlineStatus on it changes what
     * canUpgrade returns.
     */
    private DeviceOnlineInfo onlineInfo;
    private String devicePicUrl;
    private String ppvsAddr;
    /**
     * This is held as a short, unlike the int ports, so it only covers -32768 to 32767. A caller
     * with an int port must cast it, and 40000 cast this way becomes -25536.
     */
    private short ppvsPort;
    private int relatedDeviceCount;
    private String releaseVersion;
    private int resultCode;
    private int privateStatus;
    private int streamPort;
    private String supportExt;
    private int supportWifi;
    private int unnormalStatus;
    private int upgradeStatus;
    private int upnp;
    private String version;
    private String vtmIp;
    private String vtmDomain;
    private int vtmPort;
    private String ttsIp;
    private int ttsPort;
    private String userDeviceCreateTime;
    private String deviceType;
    private int cloudType;
    private int alarmStatus;
    private int lightStatus;
    /**
     * This stays null until setWifiInfo runs; the object is kept by reference and nothing in this
     * class reads it.
     */
    private DeviceWifiInfo wifiInfo;

    public void setAlarmSoundMode(int alarmSoundMode) {
        this.alarmSoundMode = alarmSoundMode;
    }

    public void setBelongNo(int belongNo) {
        this.belongNo = belongNo;
    }

    public void setBelongSerial(String belongSerial) {
        this.belongSerial = belongSerial;
    }

    public void setBelongState(int belongState) {
        this.belongState = belongState;
    }

    public void setCasIp(String casIp) {
        this.casIp = casIp;
    }

    public void setCasPort(int casPort) {
        this.casPort = casPort;
    }

    public void setCloudServiceStatus(int cloudServiceStatus) {
        this.cloudServiceStatus = cloudServiceStatus;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDiskNum(int diskNum) {
        this.diskNum = diskNum;
    }

    public void setDiskStatus(String diskStatus) {
        this.diskStatus = diskStatus;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public void setFullModel(String fullModel) {
        this.fullModel = fullModel;
    }

    public void setFullSerial(String fullSerial) {
        this.fullSerial = fullSerial;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setLocalCmdPort(int localCmdPort) {
        this.localCmdPort = localCmdPort;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLocalDevicePort(int localDevicePort) {
        this.localDevicePort = localDevicePort;
    }

    public void setLocalStreamPort(int localStreamPort) {
        this.localStreamPort = localStreamPort;
    }

    public void setLocalHttpPort(int localHttpPort) {
        this.localHttpPort = localHttpPort;
    }

    public void setMaskIp(String maskIp) {
        this.maskIp = maskIp;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Setting this back to 0 makes canUpgrade false whatever the online state.
     */
    public void setNeedUpgrade(int needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setOfflineNotify(int offlineNotify) {
        this.offlineNotify = offlineNotify;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the reference as given, null included; passing null makes canUpgrade false again.
     */
    public void setOnlineInfo(DeviceOnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    public void setDevicePicUrl(String devicePicUrl) {
        this.devicePicUrl = devicePicUrl;
    }

    public void setPpvsAddr(String ppvsAddr) {
        this.ppvsAddr = ppvsAddr;
    }

    public void setPpvsPort(short ppvsPort) {
        this.ppvsPort = ppvsPort;
    }

    public void setRelatedDeviceCount(int relatedDeviceCount) {
        this.relatedDeviceCount = relatedDeviceCount;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setPrivateStatus(int privateStatus) {
        this.privateStatus = privateStatus;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setSupportExt(String supportExt) {
        this.supportExt = supportExt;
    }

    public void setSupportWifi(int supportWifi) {
        this.supportWifi = supportWifi;
    }

    public void setUnnormalStatus(int unnormalStatus) {
        this.unnormalStatus = unnormalStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public void setUpnp(int upnp) {
        this.upnp = upnp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVtmIp(String vtmIp) {
        this.vtmIp = vtmIp;
    }

    public void setVtmDomain(String vtmDomain) {
        this.vtmDomain = vtmDomain;
    }

    public void setVtmPort(int vtmPort) {
        this.vtmPort = vtmPort;
    }

    public void setTtsIp(String ttsIp) {
        this.ttsIp = ttsIp;
    }

    public void setTtsPort(int ttsPort) {
        this.ttsPort = ttsPort;
    }

    public void setUserDeviceCreateTime(String userDeviceCreateTime) {
        this.userDeviceCreateTime = userDeviceCreateTime;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setLightStatus(int lightStatus) {
        this.lightStatus = lightStatus;
    }

    public void setWifiInfo(DeviceWifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /** An upgrade status means something only for a device that is online and needs an upgrade. */
    public boolean canUpgrade() {
        // The null test comes first so a missing onlineInfo short-circuits before getOnlineStatus
        // is called. For example, status 1 with needUpgrade 2 gives true, status 0 gives false
        // whatever needUpgrade holds, and an object with no setters called gives false.
        return onlineInfo != null && onlineInfo.getOnlineStatus() == 1 && needUpgrade != 0;
    }

}
