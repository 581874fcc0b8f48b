package us.renbenix.edit.sdk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The edit screen's helpers: resources looked up by name, picture files read, turned and written.
 */
public class PGEditTools {
    private static final int JPEG_QUALITY = 95;

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDimenByName(Context context, String name) {
        return id(context, name, "dimen");
    }

    public static int getDrawableByName(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int getStringByName(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getStyleByName(Context context, String name) {
        return id(context, name, "style");
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean hasSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes the bitmap as a JPEG file; false when it cannot. */
    public static boolean bitmapChangeJPGFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFileAndFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileAndFolder(child.getPath());
            }
        }
        file.delete();
    }

    /** Decodes a picture file at the largest power-of-two reduction whose long side is at least maxSide. */
    public static Bitmap getBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap turned clockwise by degree; the same bitmap for 0 or null. */
    public static Bitmap getRotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** How far the picture file must be turned clockwise to stand upright, from its EXIF orientation. */
    public static int getRotatedDegree(String path) {
        try {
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
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
