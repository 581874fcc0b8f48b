package com.oblatix.sports.widget;

import android.content.Context;

/**
 * The clip strip's scroller: the ProgressHelper under the name ClipVideoProgress uses.
 */
public class GalleryScroller extends ProgressHelper {

    public GalleryScroller(Context context, int orientation) {
        super(context, orientation);
    }
}
