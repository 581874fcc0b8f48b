/* Stand-in for the Weibo SDK's com.sina.weibo.sdk.utils.LogUtil: writes to the Android log. */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    /** debug */
    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** error */
    public static void c(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
