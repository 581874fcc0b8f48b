package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

/**
 * 摄像机升级信息
 */
public class CameraUpgradeInfo {
    /**摄像机类型*/
    @JsonField(name = "cameraType")
    public String cameraType;

    /**升级ID*/
    @JsonField(name = "id")
    public String upgradeId;

    /**升级版本*/
    @JsonField(name = "version")
    public String upgradeVersion;

    /**设备版本*/
    @JsonField(name = "deviceVersion")
    public String deviceVersion;

    /**下载URL*/
    @JsonField(name = "url")
    public String downloadUrl;

    /**大小*/
    @JsonField(name = "fileSize")
    public long fileSize;

    /**MD5*/
    @JsonField(name = "md5")
    public String md5Checksum;

    /**描述*/
    @JsonField(name = "desc")
    public String description;

    /** The firmware file's name, as the camera expects it uploaded. */
    @JsonField(name = "fileName")
    public String fileName;
}
