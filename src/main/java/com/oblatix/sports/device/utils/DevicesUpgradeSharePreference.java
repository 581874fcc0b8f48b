/*
 * Stores the last camera's details and a flag that firmware is waiting, in one private preferences
 * file that prefs reopens on every call. Each setter writes one key with commit, which writes
 * before returning. The getters fall back to false or an empty string when a key was never
 * written.
 */
package com.oblatix.sports.device.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last connected camera's type, firmware and hardware version, and the flag that a
 * newer firmware for it has been downloaded and waits to be sent to the camera.
 */
public class DevicesUpgradeSharePreference {
    private static final String NAME = "devices_upgrade";
    private static final String KEY_FLAG = "upgrade_flag";
    private static final String KEY_CAMERA_TYPE = "camera_type";
    private static final String KEY_FIRMWARE_VERSION = "firmware_version";
    private static final String KEY_HARDWARE_VERSION = "hardware_version";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * saveFlag and setFirmwareDownloaded write the same key, and the three boolean readers below
     * all read it, so any reader sees a value set through either setter.
     */
    public static void saveFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_FLAG, flag).commit();
    }

    public static void setFirmwareDownloaded(Context context, boolean downloaded) {
        saveFlag(context, downloaded);
    }

    public static boolean hasUpgradableDevice(Context context) {
        // An unset flag reads as false, so nothing is reported before the first write.
        return prefs(context).getBoolean(KEY_FLAG, false);
    }

    public static boolean isUpgradeAvailable(Context context) {
        return hasUpgradableDevice(context);
    }

    public static boolean hasNewFirmware(Context context) {
        return hasUpgradableDevice(context);
    }

    public static String getCameraType(Context context) {
        // Unset keys read as an empty string rather than null.
        return prefs(context).getString(KEY_CAMERA_TYPE, "");
    }

    public static void setCameraType(Context context, String value) {
        prefs(context).edit().putString(KEY_CAMERA_TYPE, value).commit();
    }

    public static String getFirmwareVersion(Context context) {
        return prefs(context).getString(KEY_FIRMWARE_VERSION, "");
    }

    public static void setFirmwareVersion(Context context, String value) {
        prefs(context).edit().putString(KEY_FIRMWARE_VERSION, value).commit();
    }

    public static String getHardwareVersion(Context context) {
        return prefs(context).getString(KEY_HARDWARE_VERSION, "");
    }

    public static void setHardwareVersion(Context context, String value) {
        prefs(context).edit().putString(KEY_HARDWARE_VERSION, value).commit();
    }
}
