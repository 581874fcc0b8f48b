/*
 * Supplies a photo page with one fixed item. reloadItem decodes it on the thread pool, then posts
 * the bitmap to the main thread, which stores it and requests a render. Paging and moving do
 * nothing, the index is always 0, and only offset 0 has a picture.
 */
package com.oblatix.gallery.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.oblatix.gallery.data.MediaItem;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.gallery.ui.ImageLoader;
import com.oblatix.gallery.ui.PhotoView;

/**
 * Feeds a photo page that shows one item, with no paging.
 */
public class SinglePhotoSource implements PhotoPage.PhotoDataSource {
    private final PageHost host;
    private final PhotoView view;
    private final MediaItem item;
    private final ImageLoader loader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first decode lands, and again after onDataChanged.
     */
    private volatile Bitmap picture;

    public SinglePhotoSource(PageHost host, PhotoView view, MediaItem item) {
        this.host = host;
        this.view = view;
        this.item = item;
        this.loader = new ImageLoader(host, false);
    }

    @Override
    public void reloadItem() {
        if (item == null) {
            return;
        }
        // The task is neither kept nor cancelled, so whichever decode finishes last sets the
        // picture, even one that finishes after onDataChanged.
        host.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loader.load(item);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        picture = bitmap;
                        view.requestRender();
                    }
                });
            }
        });
    }

    /** A single item belongs to no album, so there is nothing to move to. */
    @Override
    public void moveTo(MediaSet set, int index) {
    }

    @Override
    public void onDataChanged() {
        // The picture is dropped and returns only when another decode finishes.
        picture = null;
    }

    @Override
    public boolean isEmpty() {
        return item == null;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public MediaItem getCurrentItem() {
        return item;
    }

    @Override
    public Bitmap getScreenNail(int offset) {
        return offset == 0 ? picture : null;
    }

    @Override
    public void switchTo(int offset) {
    }
}
