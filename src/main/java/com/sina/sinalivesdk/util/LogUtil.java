/*
 * Wrappers over android.util.Log: log and print both write at info level, debug at debug level and
 * error at error level, passing tag and message unchanged.
 */
package com.sina.sinalivesdk.util;

import android.util.Log;

/**
 * 直播 SDK 的日志输出
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
