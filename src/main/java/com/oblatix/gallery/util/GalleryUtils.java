/*
 * Keeps the screen density and default background colour that initialize reads, and converts dp to
 * pixels with them; init is the same call under another name.
 */
package com.oblatix.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.oblatix.sports.R;

/**
 * Screen density and the photo page's background colours.
 */
public class GalleryUtils {
    /** Colour the photo page clears to; black while the bars are hidden. */
    public static int backgroundColor;
    public static int defaultBackgroundColor;
    /**
     * -1 marks density as not yet read.
     */
    private static float pixelDensity = -1f;

    public static void initialize(Context context) {
        pixelDensity = context.getResources().getDisplayMetrics().density;
        defaultBackgroundColor = context.getResources().getColor(R.color.gallery_background);
    }

    public static void init(Context context) {
        initialize(context);
    }

    public static int dpToPixel(int dp) {
        // Before initialize runs, the system density is used; e.g. density 1.5 and 5 dp give
        // Math.round(7.5) = 8 pixels.
        float density = pixelDensity > 0 ? pixelDensity
                : Resources.getSystem().getDisplayMetrics().density;
        return Math.round(density * dp);
    }

    public static int dpToPx(int dp) {
        return dpToPixel(dp);
    }

    public static void setProgressVisible(Activity activity, boolean visible) {
        activity.setProgressBarIndeterminateVisibility(visible);
    }
}
