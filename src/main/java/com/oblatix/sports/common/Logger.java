/*
 * Thin wrappers over android.util.Log that log only while the static enabled flag is true. Each
 * method forwards to the matching Log call and returns its result, or returns 0 without logging
 * when the flag is off. The flag starts false, so nothing is logged until some code sets it.
 */
package com.oblatix.sports.common;

import android.util.Log;

public class Logger {
    /**
     * Read on every call, so changing it takes effect at once for all tags.
     */
    public static boolean enabled;

    /**
     * For example, tagFor(MD5.class) gives "oblatix_MD5".
     */
    public static String tagFor(Class<?> clazz) {
        return "oblatix_" + clazz.getSimpleName();
    }

    public static int verbose(String TAG, String msg) {
        if (enabled) return Log.v(TAG, msg);
        return 0;
    }

    /**
     * Behaves the same as info(String, String).
     */
    public static int logInfo(String TAG, String msg) {
        if (enabled) return Log.i(TAG, msg);
        return 0;
    }

    public static int error(String TAG, String msg) {
        if (enabled) {
            return Log.e(TAG, msg);
        } else {
            return 0;
        }
    }

    public static int warning(String TAG, String msg) {
        if (enabled) {
            return Log.w(TAG, msg);
        } else {
            return 0;
        }
    }

    public static int warn(String TAG, Throwable tr) {
        if (enabled) {
            return Log.w(TAG, tr);
        } else {
            return 0;
        }
    }

    public static int warn(String TAG, String msg, Throwable tr) {
        if (enabled) {
            return Log.w(TAG, msg, tr);
        } else {
            return 0;
        }
    }

    public static int error(String TAG, String msg, Throwable tr) {
        if (enabled) {
            return Log.e(TAG, msg, tr);
        } else {
            return 0;
        }
    }

    public static int debug(String TAG, String msg) {
        if (enabled) {
            return Log.d(TAG, msg);
        } else {
            return 0;
        }
    }

    public static int info(String TAG, String msg) {
        if (enabled) {
            return Log.i(TAG, msg);
        } else {
            return 0;
        }
    }

    public static int info(String TAG, String msg, Throwable tr) {
        if (enabled) {
            return Log.i(TAG, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * Short forms: e() behaves the same as error(), d() as debug().
     */
    public static int e(String TAG, String msg) {
        return error(TAG, msg);
    }

    public static int d(String TAG, String msg) {
        return debug(TAG, msg);
    }
}
