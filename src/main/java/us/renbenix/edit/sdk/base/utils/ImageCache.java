package us.renbenix.edit.sdk.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCache {
    /** The app's cache folder for uniqueName, on external storage when mounted, else internal. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }
}
