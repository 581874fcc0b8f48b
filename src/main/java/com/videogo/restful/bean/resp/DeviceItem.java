/*
 * Holds one device from a reply and converts it into the app's DeviceInfoEx, including a
 * DeviceOnlineInfo built from the nested DeviceItemExt. The fields are private and have getters
 * only, so they are filled from outside this class. Several JsonField keys differ from the field
 * names, such as isEncrypt, name, type, wifiInfoDto, isNeedUpgrade and deviceIP. toDeviceInfoEx
 * reads the fields through their getters and reshapes three of them: the result code, the PPVS
 * port and the nested online data. It copies upgradeStatus only when a check on the object being
 * built allows it.
 */
package com.videogo.restful.bean.resp;

import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceOnlineInfo;
import com.videogo.device.DeviceWifiInfo;
import com.videogo.restful.annotation.JsonField;

/**
 * 设备
 */
public class DeviceItem {
    /**
     *	硬盘状态
     */
    @JsonField(name = "diskStatus")
    private String diskStatus;

    /**
     * 布防状态
     */
    @JsonField(name = "defence")
    private int defence;

    /**
     * 云服务状态
     */
    @JsonField(name = "cloudServiceStatus")
    private int cloudServiceStatus;

    /**
     * 版本
     */
    @JsonField(name = "version")
    private String version;

    /**
     * 发布版本
     */
    @JsonField(name = "releaseVersion")
    private String releaseVersion;

    /**
     * 返回码
     */
    @JsonField(name = "resultCode")
    private String resultCode;

    /**
     * 所属serial
     */
    @JsonField(name = "belongSerial")
    private String belongSerial;

    /**
     * 所属编号
     */
    @JsonField(name = "belongNo")
    private int belongNo;

    /**
     * 是否加密
     */
    @JsonField(name = "isEncrypt")
    private int encrypted;

    /**
     * 加密密码
     */
    @JsonField(name = "encryptPwd")
    private String encryptPwd;

    /**
     * 设备名称
     */
    @JsonField(name = "name")
    private String deviceName;

    /**
     * 所属状态
     */
    @JsonField(name = "belongState")
    private int belongState;

    /**
     * 升级状态
     */
    @JsonField(name = "upgradeStatus")
    private int upgradeStatus;

    /**
     * 关联设备数
     */
    @JsonField(name = "relatedDeviceCount")
    private int relatedDeviceCount;

    /**
     * 隐私状态
     */
    @JsonField(name = "privateStatus")
    private int privateStatus;

    /** 设备在线状态*/
    @JsonField(name = "deviceStatus")
    private int deviceStatus;

    /** 设备异常状态*/
    @JsonField(name = "unnormalStatus")
    private int unnormalStatus;

    /** 告警声音模式*/
    @JsonField(name = "alarmSoundMode")
    private int alarmSoundMode;

    /** 设备下线通知免打扰状态*/
    @JsonField(name = "offlineNotify")
    private int offlineNotify;

    /**
     * IP
     */
    @JsonField(name = "vtmIp")
    private String vtmIp;

    /**
     * domain
     */
    @JsonField(name = "vtmDomain")
    private String vtmDomain;

    /**
     * 端口
     */
    @JsonField(name = "vtmPort")
    private int vtmPort;

    /**
     * TTS ip
     */
    @JsonField(name = "ttsIp")
    private String ttsIp;

    /**
     * TTS port
     */
    @JsonField(name = "ttsPort")
    private int ttsPort;

    /**
     * 设备创建时间
     */
    @JsonField(name = "userDeviceCreateTime")
    private String userDeviceCreateTime;

    /**
     * 设备类型
     * */
    @JsonField(name = "type")
    private String deviceType;

    /**
     * 设备序列号
     */
    @JsonField(name = "deviceSerialNo")
    private String deviceSerialNo;

    /** 云类型*/
    @JsonField(name = "cloudType")
    private int cloudType;

    /**
     * 告警状态
     */
    @JsonField(name = "alarmStatus")
    private int alarmStatus = -1;

    /**
     * 灯状态
     */
    @JsonField(name = "lightStatus")
    private int lightStatus = -1;

    /**
     * wifi信息
     */
    @JsonField(name = "wifiInfoDto")
    private DeviceWifiInfo wifiInfo;

    /** 设备扩展信息*/
    @JsonField(name = "deviceInfoExt")
    private DeviceItemExt deviceInfoExt;

    /**
     * 设备型号
     */
    @JsonField(name = "model")
    private String model;

    /**
     * 设备完整序列号
     */
    @JsonField(name = "fullSerial")
    private String fullSerial;

    /**
     * 设备完整型号
     * */
    @JsonField(name = "fullModel")
    private String fullModel;

    /**
     * 设备是否需要升级
     */
    @JsonField(name = "isNeedUpgrade")
    private int needUpgrade;

    /**
     * 是否支持wifi
     */
    @JsonField(name = "supportWifi")
    private int supportWifi;

    /**
     * 扩展能力
     * */
    @JsonField(name = "supportExt")
    private String supportExt;

    /**
     * 设备图片url
     * */
    @JsonField(name = "devicePicUrl")
    private String devicePicUrl;

    /**
     * ip地址
     */
    @JsonField(name = "deviceIP")
    private String deviceIp;

    /**
     * 设备端口
     */
    @JsonField(name = "devicePort")
    private int devicePort;

    /**
     * cmd 端口号
     */
    @JsonField(name = "cmdPort")
    private int cmdPort;

    /**
     * http 端口号
     */
    @JsonField(name = "httpPort")
    private int httpPort;

    /**
     * streamPort 端口号
     * */
    @JsonField(name = "streamPort")
    private int streamPort;

    /**
     * 本地IP
     */
    @JsonField(name = "localIp")
    private String localIp;

    /**
     * 本地设备端口
     */
    @JsonField(name = "localDevicePort")
    private int localDevicePort;

    /**
     * 本地命令端口
     */
    @JsonField(name = "localCmdPort")
    private int localCmdPort;

    /**
     * 本地http端口
     */
    @JsonField(name = "localHttpPort")
    private int localHttpPort;

    /**
     * 本地码流端口
     */
    @JsonField(name = "localStreamPort")
    private int localStreamPort;

    /**
     * 网络类型
     */
    @JsonField(name = "netType")
    private int netType;

    /**
     * ppvsAddr
     */
    @JsonField(name = "ppvsAddr")
    private String ppvsAddr;

    /**
     * ppvsPort
     */
    @JsonField(name = "ppvsPort")
    private int ppvsPort;

    /**
     * casIp
     */
    @JsonField(name = "casIp")
    private String casIp;

    /**
     * casPort
     */
    @JsonField(name = "casPort")
    private int casPort;

    /**
     * maskIp
     */
    @JsonField(name = "maskIp")
    private String maskIp;

    /**
     * upnp
     */
    @JsonField(name = "upnp")
    private int upnp;

    /**
     * 硬盘个数
     * */
    @JsonField(name = "diskNum")
    private int diskNum;

    public String getDiskStatus() {
        return diskStatus;
    }

    public int getDefence() {
        return defence;
    }

    public int getCloudServiceStatus() {
        return cloudServiceStatus;
    }

    /**
     * version and releaseVersion are separate strings; toDeviceInfoEx copies each to its own
     * setter.
     */
    public String getVersion() {
        return version;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    /**
     * Kept as the string from the reply; toDeviceInfoEx turns it into an int, as traced there.
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getBelongSerial() {
        return belongSerial;
    }

    public int getBelongNo() {
        return belongNo;
    }

    /**
     * Annotated with the key isEncrypt; an int flag that toDeviceInfoEx copies to setEncrypt.
     */
    public int getEncrypted() {
        return encrypted;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    /**
     * Annotated with the key name; copied to setName, not to a setter named after the field.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public int getBelongState() {
        return belongState;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public int getRelatedDeviceCount() {
        return relatedDeviceCount;
    }

    public int getPrivateStatus() {
        return privateStatus;
    }

    /**
     * Annotated with the key deviceStatus; an int copied without mapping.
     */
    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getUnnormalStatus() {
        return unnormalStatus;
    }

    public int getAlarmSoundMode() {
        return alarmSoundMode;
    }

    public int getOfflineNotify() {
        return offlineNotify;
    }

    /**
     * May be null if nothing assigned it; toDeviceInfoEx calls its getters without a null check.
     */
    public DeviceItemExt getDeviceInfoExt() {
        return deviceInfoExt;
    }

    public String getVtmIp() {
        return vtmIp;
    }

    public String getVtmDomain() {
        return vtmDomain;
    }

    /**
     * Ports are ints here; vtmPort is passed on as an int, unlike ppvsPort, which is narrowed to
     * short.
     */
    public int getVtmPort() {
        return vtmPort;
    }

    public String getTtsIp() {
        return ttsIp;
    }

    public int getTtsPort() {
        return ttsPort;
    }

    public String getUserDeviceCreateTime() {
        return userDeviceCreateTime;
    }

    /**
     * The same serial feeds both setDeviceId and setDeviceSerial in toDeviceInfoEx.
     */
    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    /**
     * Annotated with the key type; a String here, while CameraItem keeps its type as an int.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public int getCloudType() {
        return cloudType;
    }

    /**
     * Starts at -1, not 0, so an item that was never assigned a value reports -1.
     */
    public int getAlarmStatus() {
        return alarmStatus;
    }

    /**
     * Uses the same -1 starting value as alarmStatus.
     */
    public int getLightStatus() {
        return lightStatus;
    }

    /**
     * Returns the held DeviceWifiInfo; toDeviceInfoEx hands this same reference to setWifiInfo.
     */
    public DeviceWifiInfo getWifiInfo() {
        return wifiInfo;
    }

    /**
     * Builds a new DeviceInfoEx per call. Most values pass straight through, while the serial, the
     * result code, the PPVS port, the online data and the upgrade status get the special handling
     * traced below.
     */
    public DeviceInfoEx toDeviceInfoEx() {
        DeviceInfoEx deviceInfoEx = new DeviceInfoEx();
        deviceInfoEx.setAlarmSoundMode(getAlarmSoundMode());
        deviceInfoEx.setBelongNo(getBelongNo());
        deviceInfoEx.setBelongSerial(getBelongSerial());
        deviceInfoEx.setBelongState(getBelongState());
        deviceInfoEx.setCasIp(getCasIp());
        deviceInfoEx.setCasPort(getCasPort());
        deviceInfoEx.setCloudServiceStatus(getCloudServiceStatus());
        deviceInfoEx.setCmdPort(getCmdPort());
        deviceInfoEx.setDefence(getDefence());
        // deviceSerialNo is used twice: as the device ID here and as the serial four lines below,
        // so both hold the same value.
        deviceInfoEx.setDeviceId(getDeviceSerialNo());
        deviceInfoEx.setDeviceIp(getDeviceIp());
        deviceInfoEx.setName(getDeviceName());
        deviceInfoEx.setDevicePort(getDevicePort());
        deviceInfoEx.setDeviceSerial(getDeviceSerialNo());
        deviceInfoEx.setDiskNum(getDiskNum());
        deviceInfoEx.setDiskStatus(getDiskStatus());
        deviceInfoEx.setEncryptPwd(getEncryptPwd());
        deviceInfoEx.setFullModel(getFullModel());
        deviceInfoEx.setFullSerial(getFullSerial());
        deviceInfoEx.setHttpPort(getHttpPort());
        deviceInfoEx.setEncrypt(getEncrypted());
        deviceInfoEx.setLocalCmdPort(getLocalCmdPort());
        deviceInfoEx.setLocalIp(getLocalIp());
        deviceInfoEx.setLocalDevicePort(getLocalDevicePort());
        deviceInfoEx.setLocalStreamPort(getLocalStreamPort());
        deviceInfoEx.setLocalHttpPort(getLocalHttpPort());
        deviceInfoEx.setMaskIp(getMaskIp());
        deviceInfoEx.setModel(getModel());
        deviceInfoEx.setNeedUpgrade(getNeedUpgrade());
        deviceInfoEx.setNetType(getNetType());
        deviceInfoEx.setOfflineNotify(getOfflineNotify());
        // deviceStatus goes to setStatus; it is separate from the online status copied into
        // DeviceOnlineInfo below.
        deviceInfoEx.setStatus(getDeviceStatus());

        // A fresh DeviceOnlineInfo is assembled from the four online fields of DeviceItemExt and
        // attached to the result. This step requires deviceInfoExt to be set; if it is null, the
        // next getter call throws NullPointerException.
        DeviceOnlineInfo deviceOnlineInfo = new DeviceOnlineInfo();
        DeviceItemExt deviceInfoExt = getDeviceInfoExt();
        deviceOnlineInfo.setOnlineStatus(deviceInfoExt.getOnlineStatus());
        deviceOnlineInfo.setOnlineTime(deviceInfoExt.getOnlineTime());
        deviceOnlineInfo.setOfflineTime(deviceInfoExt.getOfflineTime());
        deviceOnlineInfo.setOfflineReason(deviceInfoExt.getOfflineReason());
        deviceInfoEx.setOnlineInfo(deviceOnlineInfo);
        deviceInfoEx.setDevicePicUrl(getDevicePicUrl());
        deviceInfoEx.setPpvsAddr(getPpvsAddr());
        // The int port is narrowed to short. Values up to 32767 keep their value, and larger ones
        // wrap, so 40000 becomes 40000 - 65536 = -25536.
        deviceInfoEx.setPpvsPort((short) getPpvsPort());
        deviceInfoEx.setRelatedDeviceCount(getRelatedDeviceCount());
        deviceInfoEx.setReleaseVersion(getReleaseVersion());
        // The string code is parsed to an int. null gives 0 without parsing, "101" gives 101, and
        // text such as "abc" throws NumberFormatException, which the catch below also turns into
        // 0.
        try {
            deviceInfoEx.setResultCode(getResultCode() == null ? 0 : Integer.parseInt(getResultCode()));
        } catch (Exception exception) {
            // Any parse failure leaves the result code at 0, the same value as a missing code;
            // this includes a number too large for an int, such as "3000000000".
            deviceInfoEx.setResultCode(0);
        }
        deviceInfoEx.setPrivateStatus(getPrivateStatus());
        deviceInfoEx.setStreamPort(getStreamPort());
        deviceInfoEx.setSupportExt(getSupportExt());
        deviceInfoEx.setSupportWifi(getSupportWifi());
        deviceInfoEx.setUnnormalStatus(getUnnormalStatus());
        // upgradeStatus is the only value copied conditionally. canUpgrade is evaluated on the
        // object as filled by the setters above, and when it is false the target keeps whatever
        // upgrade status it already had.
        if (deviceInfoEx.canUpgrade()) {
            deviceInfoEx.setUpgradeStatus(getUpgradeStatus());
        }
        deviceInfoEx.setUpnp(getUpnp());
        deviceInfoEx.setVersion(getVersion());
        deviceInfoEx.setVtmIp(getVtmIp());
        deviceInfoEx.setVtmDomain(getVtmDomain());
        deviceInfoEx.setVtmPort(getVtmPort());
        deviceInfoEx.setTtsIp(getTtsIp());
        deviceInfoEx.setTtsPort(getTtsPort());
        deviceInfoEx.setUserDeviceCreateTime(getUserDeviceCreateTime());
        deviceInfoEx.setDeviceType(getDeviceType());
        deviceInfoEx.setCloudType(getCloudType());
        deviceInfoEx.setAlarmStatus(getAlarmStatus());
        deviceInfoEx.setLightStatus(getLightStatus());
        // This is the last setter; the built object goes to the caller, and this item keeps no
        // reference to it.
        deviceInfoEx.setWifiInfo(getWifiInfo());
        return deviceInfoEx;
    }


    /**
     * 设备型号
     * */
    public String getModel() {
        return model;
    }

    /** 设备完整序列号*/
    public String getFullSerial() {
        return fullSerial;
    }

    /** 设备完整型号*/
    public String getFullModel() {
        return fullModel;
    }

    /** 设备需要升级*/
    public int getNeedUpgrade() {
        // An int from the key isNeedUpgrade, passed to setNeedUpgrade; it is separate from
        // upgradeStatus, which is copied only conditionally.
        return needUpgrade;
    }

    /** 是否支持Wi-Fi*/
    public int getSupportWifi() {
        // An int flag from the key supportWifi, passed through unchanged.
        return supportWifi;
    }

    /** 扩展能力*/
    public String getSupportExt() {
        return supportExt;
    }

    /** 设备图片URL*/
    public String getDevicePicUrl() {
        return devicePicUrl;
    }

    /** ip地址*/
    public String getDeviceIp() {
        // Annotated with the key deviceIP, in capitals unlike the field.
        return deviceIp;
    }

    /**
     * The remote ports (device, cmd, http, stream) and their local counterparts below are separate
     * fields, each copied to its own setter.
     */
    public int getDevicePort() {
        return devicePort;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getStreamPort() {
        return streamPort;
    }

    /**
     * The local address pairs with the four local port fields that follow.
     */
    public String getLocalIp() {
        return localIp;
    }

    public int getLocalDevicePort() {
        return localDevicePort;
    }

    public int getLocalCmdPort() {
        return localCmdPort;
    }

    public int getLocalHttpPort() {
        return localHttpPort;
    }

    public int getLocalStreamPort() {
        return localStreamPort;
    }

    public int getNetType() {
        return netType;
    }

    public String getPpvsAddr() {
        return ppvsAddr;
    }

    /**
     * Returned as an int; only toDeviceInfoEx narrows it to short.
     */
    public int getPpvsPort() {
        return ppvsPort;
    }

    public String getCasIp() {
        return casIp;
    }

    public int getCasPort() {
        return casPort;
    }

    public String getMaskIp() {
        return maskIp;
    }

    /**
     * An int, not a boolean; passed unchanged to setUpnp.
     */
    public int getUpnp() {
        return upnp;
    }

    /**
     * The disk count is an int, copied to setDiskNum alongside the string diskStatus.
     */
    public int getDiskNum() {
        return diskNum;
    }
}
