/*
 * A watermark that draws a bitmap decoded from imagePath, through the inherited matrix and paint.
 * loadBitmap keeps a map from path to WeakReference. A decoded bitmap is reused while something
 * else still holds it, and is decoded again after it has been collected.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageMark extends Mark {
    protected String imagePath;
    protected String fileName; //图片名称
    /**
     * The map is static and shared by all instances, yet each constructor call replaces it with a
     * new empty map, dropping every earlier entry.
     */
    private static HashMap bitmapCache;

    public ImageMark() {
        markType = "image";
        bitmapCache = new HashMap();
    }

    public static Bitmap loadBitmap(String path) {
        if (path == null) return null;

        Bitmap bitmap = null;
        WeakReference ref = (WeakReference) bitmapCache.get(path);
        // A cached reference whose bitmap has been collected falls through to a fresh decode, and
        // a successful decode replaces the stale entry.
        if (ref != null) {
            bitmap = (Bitmap) ref.get();
            if (bitmap != null) return bitmap;

            if ((bitmap = BitmapFactory.decodeFile(path)) != null) {
                bitmapCache.put(path, new WeakReference(bitmap));
                return bitmap;
            }
            Log.e("ImageMark", "Failed decode file " + path);
            return bitmap;
        }
        if ((bitmap = BitmapFactory.decodeFile(path)) != null) {
            bitmapCache.put(path, new WeakReference(bitmap));
            return bitmap;
        }

        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // goes back to the caller with no cache entry added.
        Log.e("ImageMark", "Failed decode file " + path);
        return bitmap;

    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Log.e("ImageMark", "canvas = null");
            return;
        }

        Bitmap bitmap = loadBitmap(imagePath);
        if (bitmap == null) {
            Log.e("ImageMark", "Failed load bitmap " + imagePath);
            return;
        }
        // matrix holds every rotate, scale and translate call made on this mark.
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
