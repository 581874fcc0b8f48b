package com.videogo.device;

/**
 * A device's online state: 1 online, 0 offline, with the times and the reason it went offline.
 */
public class DeviceOnlineInfo {

    private int onlineStatus;
    private String onlineTime;
    private String offlineTime;
    private int offlineReason;

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public void setOfflineReason(int offlineReason) {
        this.offlineReason = offlineReason;
    }
}
