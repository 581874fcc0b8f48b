/*
 * Holds a source and an output bitmap in public fields, with no logic.
 */
package us.renbenix.edit.sdk.base.manager;

import android.graphics.Bitmap;

public class PGEditBitmapManager {
    public Bitmap sourceBitmap;
    public Bitmap outputBitmap;
}
