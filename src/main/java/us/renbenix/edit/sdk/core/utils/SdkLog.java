/*
 * Wraps android.util.Log behind one static switch: info, verbose and debug lines, under either of
 * their names, are dropped until setLogEnabled(true), while error lines are written whatever the
 * switch says.
 */
package us.renbenix.edit.sdk.core.utils;

import android.util.Log;

/**
 * The SDK's log: quiet unless enabled, except errors, which always go out.
 */
public class SdkLog {
    /**
     * Starts false, so only errors reach the log unless a caller turns logging on.
     */
    private static boolean sEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (sEnabled) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    /**
     * debug and info are aliases that go through d and log, so the switch applies to them too.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
