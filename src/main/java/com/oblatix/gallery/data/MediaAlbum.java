/*
 * Lists one MediaStore bucket's photos and videos: reload queries the files table and turns each
 * row into a shared item through LocalMediaItem.fromCursor, and the readers index into the last
 * loaded list. Every method synchronizes on the album, so a reader waits while a reload runs and
 * never sees a half-built list.
 */
package com.oblatix.gallery.data;

import android.database.Cursor;

import com.oblatix.gallery.app.GalleryApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos and videos of one MediaStore bucket, newest first, in the order the local album's
 * grid shows them.
 */
public class MediaAlbum extends MediaItem {
    private final GalleryApp app;
    private final int bucketId;
    private List<MediaItem> items = new ArrayList<>();

    MediaAlbum(MediaSet path, GalleryApp app, int bucketId) {
        super(path);
        this.app = app;
        this.bucketId = bucketId;
    }

    /** Queries the bucket again; runs off the UI thread. */
    public synchronized void reload() {
        List<MediaItem> loaded = new ArrayList<>();
        // media_type 1 and 3 are MediaStore's image and video types; rows with the same datetaken
        // are ordered by the higher _id first.
        Cursor cursor = app.getContentResolver().query(MediaConstants.FILES_URI,
                LocalMediaItem.PROJECTION, "(media_type = ? or media_type = ?) and bucket_id = ?",
                new String[]{"3", "1", String.valueOf(bucketId)}, "datetaken DESC, _id DESC");
        // With a null cursor the album becomes empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    loaded.add(LocalMediaItem.fromCursor(app, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        items = loaded;
    }

    public synchronized int getMediaItemCount() {
        return items.size();
    }

    public synchronized MediaItem getMediaItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized int indexOf(MediaSet itemPath) {
        for (int i = 0; i < items.size(); i++) {
            // Identity comparison works because paths are interned and fromCursor reuses the
            // store's item for a row.
            if (items.get(i).getPath() == itemPath) {
                return i;
            }
        }
        return -1;
    }
}
