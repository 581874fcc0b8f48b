package us.renbenix.edit.sdk.base.manager;

import android.graphics.Bitmap;

/**
 * Holds the source and output bitmaps as public fields, with no checks, and the effect menu's
 * preview and the compare thumbnail.
 */
public class PGEditBitmapManager {
    public Bitmap sourceBitmap;
    public Bitmap outputBitmap;
    public Bitmap previewBitmap;
    public Bitmap thumbnail;
}
