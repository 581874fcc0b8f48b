/*
 * Holds one filter entry's id, name and its bitmaps (preview, result, thumbnail, and per-pass
 * results keyed by integer), which ImageFilterCacheManager recycles together.
 */
package com.oblatix.sports.data;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageFilterCacheItem {
    public long id;
    public String name;
    public Bitmap previewBitmap;
    public Bitmap resultBitmap;
    public Bitmap thumbnail;
    public HashMap<Integer, Bitmap> bitmapsByPass = new HashMap<Integer, Bitmap>();
    public int index;
    public ImageFilterCacheItem(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
