/*
 * Declares what the application object offers gallery code: context, content resolver, resources,
 * the data store, two image caches, a thread pool, the device connection and the main looper.
 */
package com.oblatix.gallery.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.util.ThreadPool;
import com.oblatix.sports.common.DeviceConnection;

public interface GalleryApp {
    public Context getContext();
    public ContentResolver getContentResolver();
    public GalleryDataStore getGalleryData();
    public Resources getResources();
    public ImageCacheService getImageCache();
    public ImageCacheService getCameraImageCache();
    public ThreadPool getThreadPool();
    public DeviceConnection getDeviceSession();
    public Looper getMainLooper();
}
