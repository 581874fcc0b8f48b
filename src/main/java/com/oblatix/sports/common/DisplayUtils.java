/*
 * Reads the screen width in pixels.
 */
package com.oblatix.sports.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        // The metrics come from the app's resources and are in raw pixels, not dp.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
