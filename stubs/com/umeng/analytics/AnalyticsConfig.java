/* Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (not served): keeps its one setting. */
package com.umeng.analytics;

public class AnalyticsConfig {

    private static boolean enabled;

    /** encrypt the (never sent) logs */
    public static void a(boolean enable) {
        enabled = enable;
    }
}
