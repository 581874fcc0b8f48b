/*
 * Logs at debug, info and error level to logcat under the tag BigData and queues each message for
 * LogWriter's file. The error level also accepts its own tag.
 */
package us.renbenix.common.log;

import android.util.Log;

/**
 * 日志工具：写到 logcat，并在 LogWriter 启动后写入日志文件
 */
public final class L {

    private static final String TAG = "BigData";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        LogWriter.offerLog(new LogMsg(TAG, LogMsg.DEBUG, msg));
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        LogWriter.offerLog(new LogMsg(TAG, LogMsg.INFO, msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        LogWriter.offerLog(new LogMsg(tag, LogMsg.ERROR, msg));
    }
}
