/*
 * Holds one camera from a reply and converts it to the app's CameraInfoEx model. The fields are
 * private and have getters only, so their values are set from outside this class. Several
 * JsonField names differ from the field names, such as cameraID, type, status and isShared.
 * toCameraInfoEx is the one place that reads them all together: on every call it builds a fresh
 * CameraInfoEx and copies each of the 32 fields into it.
 */
package com.videogo.restful.bean.resp;

import com.videogo.camera.CameraInfoEx;
import com.videogo.restful.annotation.JsonField;

/**
 * 摄像头
 */
public class CameraItem {
    /**
     * 摄像头ID
     */
    @JsonField(name = "cameraID")
    private String cameraId;

    /**
     * 摄像头名称
     */
    @JsonField(name = "cameraName")
    private String cameraName;

    /**
     * 通道号
     */
    @JsonField(name = "channelNo")
    private int channelNo;

    /**
     * 大图片地址
     */
    @JsonField(name = "bigThumbnailUrl")
    private String bigThumbnailUrl;

    /**
     * 中图片地址
     */
    @JsonField(name = "midThumbnailUrl")
    private String midThumbnailUrl;

    /**
     * 小图片地址
     */
    @JsonField(name = "smallThumbnailUrl")
    private String smallThumbnailUrl;

    /**
     * 设备序列号
     */
    @JsonField(name = "deviceSerialNo")
    private String deviceSerialNo;

    /**
     * 摄像头类型
     */
    @JsonField(name = "type")
    private int cameraType;

    /**
     * 告警次数
     */
    @JsonField(name = "alarmCount")
    private int alarmCount;

    /**
     * 视频清晰等级
     */
    @JsonField(name = "videoLevel")
    private int videoLevel;

    /**
     * 能力集
     */
    @JsonField(name = "capability")
    private String capability;

    /**
     * 布防状态
     */
    @JsonField(name = "defence")
    private int defence;

    /**
     * 视频状态
     */
    @JsonField(name = "status")
    private int cameraStatus;

    /**
     * 扩展能力
     * */
    @JsonField(name = "supportExt")
    private String supportExt;

    /**
     * 摄像机型号
     * */
    @JsonField(name = "fullModel")
    private String fullModel;

    /**
     * 布防开始时间
     * */
    @JsonField(name = "defenceStartTime")
    private String defenceStartTime;

    /**
     * 布防结束时间
     * */
    @JsonField(name = "defenceStopTime")
    private String defenceStopTime;

    /**
     * 计划周期
     * */
    @JsonField(name = "defencePeriod")
    private String defencePeriod;

    /**
     * 定时布防是否生效
     * */
    @JsonField(name = "defencePlanEnable")
    private int defencePlanEnable;

    /**
     * 权限
     * */
    @JsonField(name = "permission")
    private int permission;

    /**
     * 经度
     * */
    @JsonField(name = "longitude")
    private double longitude;

    /**
     * 纬度
     * */
    @JsonField(name = "latitude")
    private double latitude;

    /**
     * 围栏半径
     * */
    @JsonField(name = "radius")
    private int radius;

    /**
     * GPS布防
     * */
    @JsonField(name = "gpsDefence")
    private int gpsDefence;

    /** 是否已添加*/
    @JsonField(name = "added")
    private boolean added;

    /**开放平台id号 */
    @JsonField(name = "thirdDevId")
    private String thirdDevId;

    /**
     * 是否分享
     * */
    @JsonField(name = "isShared")
    private int shared;

    /**
     * 广场发布状态
     * */
    @JsonField(name = "squareStatus")
    private int squareStatus;

    /**
     * 分享者名称
     * */
    @JsonField(name = "inviterName")
    private String inviterName;

    /**
     * 分享者的手机号码
     * */
    @JsonField(name = "inviterPhone")
    private String inviterPhone;

    /**
     * 信号强度
     * */
    @JsonField(name = "signal")
    private int signal;

    /**
     * 强制码流类型
     * */
    @JsonField(name = "forceStreamType")
    private int forceStreamType;

    /**
     * Kept as an int, not a boolean, although its key reads as a flag; toCameraInfoEx passes it
     * unchanged to setShared.
     */
    public int getShared() {
        return shared;
    }

    /**
     * Passed unchanged to setSquareStatus; this class gives its values no meaning.
     */
    public int getSquareStatus() {
        return squareStatus;
    }

    /**
     * Inviter name and phone are plain strings passed on unchanged; either may be null if never
     * assigned.
     */
    public String getInviterName() {
        return inviterName;
    }

    public String getInviterPhone() {
        return inviterPhone;
    }

    /**
     * Returned as stored with no range check, so any int the item holds reaches setSignal.
     */
    public int getSignal() {
        return signal;
    }

    /**
     * Copied as an int to setForceStreamType; no mapping of its values happens in this class.
     */
    public int getForceStreamType() {
        return forceStreamType;
    }

    /**
     * Builds a new CameraInfoEx per call and reads every field through its getter, so changing a
     * getter to transform its value also changes what the conversion copies. Calling it twice
     * gives two separate objects with equal values.
     */
    public CameraInfoEx toCameraInfoEx() {
        CameraInfoEx cameraInfo = new CameraInfoEx();
        cameraInfo.setAdded(isAdded());
        cameraInfo.setAlarmCount(getAlarmCount());
        cameraInfo.setBigThumbnailUrl(getBigThumbnailUrl());
        cameraInfo.setCameraId(getCameraId());
        cameraInfo.setCapability(getCapability());
        cameraInfo.setCameraName(getCameraName());
        cameraInfo.setChannelNo(getChannelNo());
        cameraInfo.setDefence(getDefence());
        cameraInfo.setGpsDefence(getGpsDefence());
        cameraInfo.setDefencePeriod(getDefencePeriod());
        cameraInfo.setDefencePlanEnable(getDefencePlanEnable());
        cameraInfo.setRadius(getRadius());
        cameraInfo.setDefenceStartTime(getDefenceStartTime());
        cameraInfo.setDefenceStopTime(getDefenceStopTime());
        // Field and target names differ here: deviceSerialNo goes to setDeviceSerial, and below
        // cameraStatus goes to setStatus and cameraType to setType.
        cameraInfo.setDeviceSerial(getDeviceSerialNo());
        cameraInfo.setFullModel(getFullModel());
        // Coordinates are doubles here; when never set they hold 0.0, which looks the same as a
        // real point at 0,0.
        cameraInfo.setLatitude(getLatitude());
        cameraInfo.setLongitude(getLongitude());
        cameraInfo.setMidThumbnailUrl(getMidThumbnailUrl());
        cameraInfo.setPermission(getPermission());
        cameraInfo.setSmallThumbnailUrl(getSmallThumbnailUrl());
        cameraInfo.setStatus(getCameraStatus());
        cameraInfo.setSupportExt(getSupportExt());
        cameraInfo.setType(getCameraType());
        cameraInfo.setVideoLevel(getVideoLevel());
        cameraInfo.setThirdDevId(getThirdDevId());
        cameraInfo.setShared(getShared());
        cameraInfo.setSquareStatus(getSquareStatus());
        cameraInfo.setInviterName(getInviterName());
        cameraInfo.setInviterPhone(getInviterPhone());
        cameraInfo.setSignal(getSignal());
        cameraInfo.setForceStreamType(getForceStreamType());
        // The caller owns the returned object; this item keeps no reference to it.
        return cameraInfo;
    }

    /**
     * Annotated with the key cameraID, with a capital D, unlike the field.
     */
    public String getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public String getBigThumbnailUrl() {
        return bigThumbnailUrl;
    }

    public String getMidThumbnailUrl() {
        return midThumbnailUrl;
    }

    public String getSmallThumbnailUrl() {
        return smallThumbnailUrl;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    /**
     * Annotated with the key type, not cameraType; copied to setType.
     */
    public int getCameraType() {
        return cameraType;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public String getCapability() {
        return capability;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Annotated with the key status; copied to setStatus.
     */
    public int getCameraStatus() {
        return cameraStatus;
    }

    public String getSupportExt() {
        return supportExt;
    }

    public String getFullModel() {
        return fullModel;
    }

    public String getDefenceStartTime() {
        return defenceStartTime;
    }

    public String getDefenceStopTime() {
        return defenceStopTime;
    }

    public String getDefencePeriod() {
        return defencePeriod;
    }

    /**
     * An int rather than a boolean, passed through unchanged.
     */
    public int getDefencePlanEnable() {
        return defencePlanEnable;
    }

    public int getPermission() {
        return permission;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The radius is an int, and this class does not fix its unit.
     */
    public int getRadius() {
        return radius;
    }

    public int getGpsDefence() {
        return gpsDefence;
    }

    /**
     * The only boolean field; false until something assigns it.
     */
    public boolean isAdded() {
        return added;
    }

    public String getThirdDevId() {
        return thirdDevId;
    }
}
