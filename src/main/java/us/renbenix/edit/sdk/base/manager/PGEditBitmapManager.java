package us.renbenix.edit.sdk.base.manager;

import android.graphics.Bitmap;

/**
 * Holds the source and output bitmaps as public fields, with no checks, and the pictures the
 * menus work on: the current picture, its preview, a copy, the loaded picture and a thumbnail.
 */
public class PGEditBitmapManager {
    public Bitmap sourceBitmap;
    public Bitmap outputBitmap;
    public Bitmap bitmap;
    public Bitmap currentBitmap;
    public Bitmap previewBitmap;
    public Bitmap copyBitmap;
    public Bitmap thumbnail;
}
