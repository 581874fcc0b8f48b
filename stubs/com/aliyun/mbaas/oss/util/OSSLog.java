/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.util.OSSLog, the client's switchable log. */
package com.aliyun.mbaas.oss.util;

import android.util.Log;

public class OSSLog {

    private static volatile boolean enabled;

    public static void a(boolean enable) {
        enabled = enable;
    }

    public static boolean a() {
        return enabled;
    }

    public static void a(String msg) {
        if (enabled) {
            Log.d("OSS", msg);
        }
    }
}
