/* Stand-in for Baidu map's com.baidu.mapapi.SDKInitializer (not served): nothing to start. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
