/*
 * Helpers for the app's connection to the camera device over Wi-Fi. A static context set through
 * setContext is used by every network check and by the status read and write through
 * MemoryProvider's Wi-Fi URI, so setContext must be called before any of them. The IP checks tell
 * whether the phone is on the camera's access point or on its LAN. Two UDP helpers send JSON
 * commands to the camera host on port 9898.
 */
package com.oblatix.sports.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oblatix.sports.providers.MemoryProvider;

public class DeviceUtils {
    private static Context context;
    private static String deviceSsid = "";

    /**
     * Synchronized on the class together with getStatus, so a write and a read of the stored
     * status never interleave.
     */
    public static synchronized void updateStatus(int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", Integer.valueOf(status));
        context.getContentResolver().update(MemoryProvider.WIFI_URI, cv, null, null);
    }

    public static void setContext(Context context) {
        DeviceUtils.context = context;
    }

    public static void setDeviceSsid(String deviceSsid) {
        DeviceUtils.deviceSsid = deviceSsid;
    }

    public static boolean isOnDeviceNetwork() {
        // True when either subnet check matches.
        return isOnDeviceAp() || isOnDeviceLan();
    }

    public static boolean isOnDeviceAp() {
        boolean isWifiAvailable = isWifiAvailable();
        WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");
        // On this path isWifiAvailable is false, so the method returns false.
        if (!isWifiAvailable) {
            return isWifiAvailable;
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // 2795712 is the subnet 192.168.42.x in the little-endian form returned by getIpAddress()
        if (wifiInfo == null || (wifiInfo.getIpAddress() & 16777215) != 2795712) {
            return false;
        }
        return true;
    }

    public static boolean isOnDeviceLan() {
        boolean isWifiAvailable = isWifiAvailable();
        WifiManager wifiMgr = (WifiManager) context.getSystemService("wifi");
        if (!isWifiAvailable) {
            return isWifiAvailable;
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // 790282 is the subnet 10.15.12.x in the little-endian form returned by getIpAddress()
        if (wifiInfo == null || (wifiInfo.getIpAddress() & 16777215) != 790282) {
            return false;
        }
        return true;
    }

    /**
     * "Available" does not mean connected, which is why
     * callers still check the IP address.
     */
    public static boolean isWifiAvailable() {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null) {
            return netInfo.isAvailable();
        }
        return false;
    }

    /**
     * Returns -1 when the provider gives no cursor or no row, and closes the cursor whenever one
     * was returned.
     */
    public static synchronized int getStatus() {
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = context.getContentResolver().query(MemoryProvider.WIFI_URI, new String[]{"status"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    public static boolean isStatusOff() {
        // Only a stored 0 counts as off; the -1 returned for a missing row does not.
        return getStatus() == 0;
    }

    public static String getDeviceSsid() {
        return deviceSsid;
    }

    public static String queryDeviceStatus() {
        UdpClientSocket socket = null;
        try {
            socket = new UdpClientSocket();
            socket.setTimeout(2000);
            String sendInfo = "{\"msg_id\":0,\"param\":\"Status\",\"token\":1}";
            // The host comes from the oblatix.camera.host system property or the built-in default,
            // and the reply is read from the same host and port.
            socket.sendData(System.getProperty("oblatix.camera.host", "10.15.12.1"), 9898, sendInfo.getBytes());
            return socket.receiveMessage(System.getProperty("oblatix.camera.host", "10.15.12.1"), 9898);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public static void sendPowerOn() {
        UdpClientSocket socket = null;
        try {
            socket = new UdpClientSocket();
            socket.setTimeout(2000);
            String str = "{\"msg_id\":4096,\"param\":\"PowerOn\",\"token\":1}";
            // Fire-and-forget: no reply is read, and failures are only printed.
            socket.sendData(System.getProperty("oblatix.camera.host", "10.15.12.1"), 9898, str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
