package com.oblatix.sports.social.eventbus.base;

/**
 * Firmware check and download state (DeviceUpgradeChecker.upgradeState, 9 after a check) and the
 * bytes written or result code that goes with it.
 */
public class DownLoadFirmWareEvent {
    public int status = -1;
    public int progress = 0;
}
