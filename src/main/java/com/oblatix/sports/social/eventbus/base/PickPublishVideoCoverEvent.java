package com.oblatix.sports.social.eventbus.base;

import android.graphics.Bitmap;

/**
 * cover is the Bitmap reference given to postPickCover; it is never copied.
 */
public class PickPublishVideoCoverEvent {
    public Bitmap cover;
}
