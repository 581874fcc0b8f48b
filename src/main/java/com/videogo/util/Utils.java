package com.videogo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.app.login.VerifyHardwareSignatresActivity;

import java.util.List;
import java.util.Locale;

/**
 * Small helpers of the SDK's screens: toasts with and without an error code, the app's version,
 * the device key, and the screens a lost session or an unknown device leads to.
 */
public class Utils {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** The message followed by the code, e.g. "Update failed (101011)"; a code of 0 is left out. */
    public static void showToastWithErrorCode(Context context, int resId, int errorCode) {
        if (context == null) {
            return;
        }
        String text = context.getString(resId);
        showToast(context, errorCode != 0 ? text + " (" + errorCode + ")" : text);
    }

    public static void showErrorToast(Context context, int resId, int errorCode) {
        showToastWithErrorCode(context, resId, errorCode);
    }

    /** The session is gone (or was never made): back to the login screen. */
    public static void startLogin(Context context) {
        startLogin(context, null);
    }

    /** Opens the login screen with the given extras, clearing the screens above it. */
    public static void startLogin(Context context, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A login from an unknown device: the hardware-signature check with the login's details. */
    public static void startHardwareVerify(Context context, Bundle extras) {
        Intent intent = new Intent(context, VerifyHardwareSignatresActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's version name, "" when unknown. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** This device's key for values kept encrypted on it (see DESHelper). */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.length() == 0 ? AdLayoutConfig.getInstance().getClientId() : id;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 1536 gives "1.5 KB", 5242880 "5.0 MB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
