package com.oblatix.sports.social.eventbus.base;

/**
 * Firmware upgrade state (DeviceUpgradeChecker's codes: 4 downloading, 5 progress, 9 badge
 * refresh ...) with its value: the bytes or percent done, or for state 9, 0 when an upgrade is
 * available.
 */
public class DownLoadFirmWareEvent {
    public int state;
    public int progress;
}
