/*
 * Supplies a photo page with the current item of an album and decoded pictures for it and its two
 * neighbours. load() cancels the previous task and bumps a generation counter. On the thread pool
 * it may reload the album, clamps the index to the item count and decodes indexes index-1 to
 * index+1. The result is posted to the main thread, and onLoaded applies it only if no newer load
 * or onDataChanged has bumped the generation since. switchTo moves the index at once and then
 * loads without rereading the album, reusing pictures already decoded.
 */
package com.oblatix.gallery.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.oblatix.gallery.data.MediaAlbum;
import com.oblatix.gallery.data.MediaItem;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.gallery.ui.ImageLoader;
import com.oblatix.gallery.ui.PhotoView;

import java.util.concurrent.Future;

/**
 * Feeds a photo page from an album. The album is read and the pictures around the current item
 * are decoded on the thread pool; the listener hears about it on the UI thread.
 */
public class PhotoListSource implements PhotoPage.PhotoDataSource {

    public interface Listener {
        void onLoadingStarted();

        void onLoadingFinished();

        void onProgress(long current, boolean isVideo);

        void onCountChanged(int index);

        void onCurrentItemChanged(int index, MediaSet item);
    }

    private final PageHost host;
    private final PhotoView view;
    private final ImageLoader loader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaAlbum album;
    /** The item to open on: found in the album on the first load, then forgotten. */
    private MediaSet startItem;
    private volatile int currentIndex;
    /**
     * Starts at -1 so the first applied load always differs and reports onCountChanged, even for
     * an empty album with count 0.
     */
    private int count = -1;
    private SparseArray<Bitmap> pictures = new SparseArray<>();
    private Listener listener;
    private Future<?> task;
    /**
     * Bumped by each load and by onDataChanged; a posted result carrying an older value is
     * dropped.
     */
    private int generation;

    public PhotoListSource(PageHost host, PhotoView view, MediaAlbum album, MediaSet startItem,
                           int index) {
        this.host = host;
        this.view = view;
        this.album = album;
        this.startItem = startItem;
        this.currentIndex = index;
        this.loader = new ImageLoader(host, false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void reloadItem() {
        load(true);
    }

    /** Reads the album again when asked, then decodes the pictures around the current index. */
    private void load(final boolean readAlbum) {
        if (task != null) {
            task.cancel(false);
        }
        // Album and index are captured now, on the calling thread, so a later moveTo or switchTo
        // does not change what this task reads.
        final int loadGeneration = ++generation;
        final MediaAlbum source = album;
        final int index = currentIndex;
        if (listener != null) {
            listener.onLoadingStarted();
        }
        task = host.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                int newIndex = index;
                if (source != null && readAlbum) {
                    source.reload();
                    if (startItem != null) {
                        int found = source.indexOf(startItem);
                        if (found >= 0) {
                            newIndex = found;
                        }
                    }
                }
                int newCount = source == null ? 0 : source.getMediaItemCount();
                // The index is clamped into the album. For example, 7 in a 5-item album becomes 4.
                // With no items the count is 0, so the index goes to -1 and then to 0.
                if (newIndex >= newCount) {
                    newIndex = newCount - 1;
                }
                if (newIndex < 0) {
                    newIndex = 0;
                }
                final SparseArray<Bitmap> decoded = new SparseArray<>();
                // Decodes the current item and one on each side; getMediaItem gives null outside
                // the album, so an edge keeps two entries. Without an album reread, a bitmap
                // already held for the same index is reused.
                for (int i = newIndex - 1; i <= newIndex + 1; i++) {
                    Bitmap old = pictures.get(i);
                    MediaItem item = source == null ? null : source.getMediaItem(i);
                    if (item != null) {
                        decoded.put(i, old != null && !readAlbum ? old : loader.load(item));
                    }
                }
                final int finalIndex = newIndex;
                final int finalCount = newCount;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load or onDataChanged has run since this task started, so this
                        // result is stale.
                        if (loadGeneration != generation) {
                            return;
                        }
                        onLoaded(finalIndex, finalCount, decoded, readAlbum);
                    }
                });
            }
        });
    }

    private void onLoaded(int index, int newCount, SparseArray<Bitmap> decoded, boolean readAlbum) {
        // The item counts as moved when the clamped index differs, or on a reload that still had a
        // start item to look for, so the opening item is announced once.
        boolean moved = index != currentIndex || readAlbum && startItem != null;
        // Cleared after the first applied load, so later reloads keep the current index instead of
        // jumping back.
        startItem = null;
        currentIndex = index;
        pictures = decoded;
        // Count changes are reported only to a listener; count is still updated below when none is
        // set.
        if (listener != null && count != newCount) {
            count = newCount;
            listener.onCountChanged(index);
        }
        count = newCount;
        if (listener != null) {
            if (moved) {
                MediaItem item = getCurrentItem();
                listener.onCurrentItemChanged(index, item == null ? null : item.getPath());
            }
            listener.onLoadingFinished();
        }
        view.requestRender();
    }

    @Override
    public void moveTo(MediaSet set, int index) {
        // The album is looked up by the set's path string. A path that is no album leaves album
        // null, and the load then reports a count of 0.
        album = set == null ? null : host.getGalleryData().getAlbum(set.toString());
        currentIndex = index;
        reloadItem();
    }

    /** The page is paused: loading stops and the pictures are let go until it resumes. */
    @Override
    public void onDataChanged() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        // Bumping the generation also drops a result that was already posted but not yet applied.
        generation++;
        pictures = new SparseArray<>();
    }

    @Override
    public boolean isEmpty() {
        return album == null || album.getMediaItemCount() == 0;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public MediaItem getCurrentItem() {
        return album == null ? null : album.getMediaItem(currentIndex);
    }

    @Override
    public Bitmap getScreenNail(int offset) {
        // Pictures are keyed by absolute index, so offsets other than -1, 0 and 1 give null.
        return pictures.get(currentIndex + offset);
    }

    /** Pages by offset items within the album; the edges stop it. */
    @Override
    public void switchTo(int offset) {
        int index = currentIndex + offset;
        if (album == null || index < 0 || index >= album.getMediaItemCount()
                || index == currentIndex) {
            return;
        }
        // The index and listener update before the neighbours decode. Moving from 4 to 5 still
        // finds 5 in the old pictures, but not 6 until the load lands.
        currentIndex = index;
        if (listener != null) {
            MediaItem item = getCurrentItem();
            listener.onCurrentItemChanged(index, item == null ? null : item.getPath());
        }
        load(false);
        view.requestRender();
    }
}
