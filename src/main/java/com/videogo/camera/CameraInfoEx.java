/*
 * Mutable holder: each setter stores its argument as given, with no range or null checks, and no
 * field is derived from another.
 */
package com.videogo.camera;

/**
 * A camera (channel) of the account, made from the server's CameraItem (CameraItem.toCameraInfoEx).
 */
public class CameraInfoEx {

    /**
     * Each field keeps Java's default (false, 0, 0.0 or null) until its setter runs.
     */
    private boolean added;
    private int alarmCount;
    private String bigThumbnailUrl;
    private String cameraId;
    private String capability;
    private String cameraName;
    private int channelNo;
    private int defence;
    private int gpsDefence;
    private String defencePeriod;
    private int defencePlanEnable;
    private int radius;
    private String defenceStartTime;
    private String defenceStopTime;
    private String deviceSerial;
    private String fullModel;
    /**
     * Both coordinates start at 0.0, so an unset location reads as 0, 0.
     */
    private double latitude;
    private double longitude;
    private String midThumbnailUrl;
    private int permission;
    private String smallThumbnailUrl;
    private int status;
    private String supportExt;
    private int type;
    private int videoLevel;
    private String thirdDevId;
    private int shared;
    private int squareStatus;
    private String inviterName;
    private String inviterPhone;
    private int signal;
    private int forceStreamType;

    /**
     * Stores the flag as given; setting it again overwrites the earlier value.
     */
    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl) {
        this.bigThumbnailUrl = bigThumbnailUrl;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public void setGpsDefence(int gpsDefence) {
        this.gpsDefence = gpsDefence;
    }

    public void setDefencePeriod(String defencePeriod) {
        this.defencePeriod = defencePeriod;
    }

    public void setDefencePlanEnable(int defencePlanEnable) {
        this.defencePlanEnable = defencePlanEnable;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Start and stop times are kept as separate strings in whatever form the caller passes;
     * nothing here checks that they pair up.
     */
    public void setDefenceStartTime(String defenceStartTime) {
        this.defenceStartTime = defenceStartTime;
    }

    public void setDefenceStopTime(String defenceStopTime) {
        this.defenceStopTime = defenceStopTime;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setFullModel(String fullModel) {
        this.fullModel = fullModel;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMidThumbnailUrl(String midThumbnailUrl) {
        this.midThumbnailUrl = midThumbnailUrl;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSmallThumbnailUrl(String smallThumbnailUrl) {
        this.smallThumbnailUrl = smallThumbnailUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupportExt(String supportExt) {
        this.supportExt = supportExt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public void setThirdDevId(String thirdDevId) {
        this.thirdDevId = thirdDevId;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public void setSquareStatus(int squareStatus) {
        this.squareStatus = squareStatus;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public void setInviterPhone(String inviterPhone) {
        this.inviterPhone = inviterPhone;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setForceStreamType(int forceStreamType) {
        this.forceStreamType = forceStreamType;
    }

    /** camera id */
    public String getCameraId() {
        // Null until setCameraId has been called.
        return cameraId;
    }

    /** channel number */
    public int getChannelNo() {
        // 0 until setChannelNo runs, so a 0 from a fresh object cannot be told apart from an
        // explicit channel 0.
        return channelNo;
    }

}
