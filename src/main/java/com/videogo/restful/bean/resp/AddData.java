/*
 * Pairs one added device with its camera items through plain getters and setters; the list
 * reference is stored as given, null included.
 */
package com.videogo.restful.bean.resp;

import java.util.List;

/**
 * 添加设备返回
 */
public class AddData {
    private DeviceItem device;

    private List<CameraItem> cameraItems;

    public List<CameraItem> getCameraItems() {
        return cameraItems;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setCameraItems(List<CameraItem> cameraItems) {
        this.cameraItems = cameraItems;
    }

    public DeviceItem getDevice() {
        return device;
    }
}
