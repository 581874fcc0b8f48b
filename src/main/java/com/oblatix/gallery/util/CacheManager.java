package com.oblatix.gallery.util;

import android.content.Context;

import java.io.File;

/**
 * Where the named image caches live, and their removal.
 */
public class CacheManager {

    /** The folder of the named cache: on external storage when there is one. */
    public static File getCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, name);
    }

    /** Deletes every file of the named cache. */
    public static void clearCache(Context context, String name) {
        File[] files = getCacheDir(context, name).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
