package com.oblatix.gallery.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for thumbnails: encoding for the image caches, scaling and square crops.
 */
public class BitmapUtils {
    /** Shorter side of a normalized thumbnail, the size the grids and caches use. */
    public static final int THUMBNAIL_SIDE = 320;
    private static final int JPEG_QUALITY = 90;
    /** MediaStore.Images.Thumbnails.MINI_KIND */
    private static final int MINI_KIND = 1;

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public static byte[] toBytes(Bitmap bitmap) {
        return compressToBytes(bitmap);
    }

    public static Bitmap createVideoThumbnail(String filePath) {
        return createVideoThumbnail(filePath, MINI_KIND);
    }

    /** A frame of the video, null when it cannot be read. */
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        try {
            return ThumbnailUtils.createVideoThumbnail(filePath, kind);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Bitmap normalize(Bitmap bitmap, boolean recycle) {
        return resizeBitmap(bitmap, THUMBNAIL_SIDE, recycle);
    }

    /**
     * Scales down so the shorter side is at most side, keeping the aspect ratio. A bitmap that is
     * already small enough comes back as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int side, boolean recycle) {
        int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (shorter <= side) {
            return bitmap;
        }
        float scale = (float) side / shorter;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }

    /** The centre square of the bitmap. */
    public static Bitmap toThumbnail(Bitmap bitmap, boolean recycle) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(size, size,
                bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
                (size - bitmap.getHeight()) / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }
}
