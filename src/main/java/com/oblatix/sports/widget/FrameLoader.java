package com.oblatix.sports.widget;

import android.graphics.Bitmap;

/**
 * Supplies ClipVideoThumbnailsView with the frame bitmaps of its strip.
 */
public interface FrameLoader {
    /** Loads the frames around the strip's scroll position (pixels of a strip this wide). */
    void loadFrames(int position, boolean positionChanged, int timelineWidth);

    /** The loaded frame at index, or null while it is not loaded. */
    Bitmap getFrame(int index);
}
