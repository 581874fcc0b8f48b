/*
 * Lists the services a page host supplies: an Android context, the gallery data store and a thread
 * pool.
 */
package com.oblatix.gallery.app;

import android.content.Context;

import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.util.ThreadPool;

public interface AppServices {
    public Context getContext();
    public GalleryDataStore getGalleryData();
    public ThreadPool getThreadPool();
}
