/*
 * Decodes picture files into Bitmaps of bounded size in two passes. The first pass reads only the
 * dimensions. The second decodes at a power-of-two sample. A final matrix then shrinks the rest of
 * the way and applies the EXIF turn.
 */
package us.renbenix.edit.sdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {
    /**
     * Decodes a picture file so that its long side is at most maxSide, turned upright by its EXIF
     * orientation when rotate is true; null when the file is no picture.
     */
    public static Bitmap decodeThumbnail(String path, int maxSide, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // This picks the largest power of two that still leaves the long side at or above maxSide.
        // With 4000 and maxSide 1000 the loop gives sample 4, and the decoded image is 1000 pixels
        // wide. With 3000 it stops at 2, giving 1500 pixels, which the matrix then scales by about
        // 0.667.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        // The matrix only ever shrinks the bitmap; it never enlarges it.
        if (scale < 1f) {
            m.postScale(scale, scale);
        }
        if (rotate) {
            m.postRotate(degree(path));
        }
        // With no scale and no turn, the decoded bitmap is returned as it is, with no copy.
        if (m.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private static int degree(String path) {
        try {
            // A missing tag reads as 1, the normal orientation. Mirrored orientations and read
            // errors both give 0 degrees.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
