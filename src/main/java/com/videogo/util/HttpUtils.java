package com.videogo.util;

import android.content.Context;

/**
 * Holds the application context that the SDK's HTTP calls read their client details from
 * (version, network type); DomorApplication sets it at start.
 */
public class HttpUtils {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
