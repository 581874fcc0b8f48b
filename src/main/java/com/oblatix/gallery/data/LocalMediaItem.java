package com.oblatix.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.oblatix.gallery.app.GalleryApp;

import java.io.File;

/**
 * A photo or video in the device's MediaStore, read from one row of its files table.
 */
public abstract class LocalMediaItem extends MediaItem {
    static final String[] PROJECTION = {
            "_id", "media_type", "_data", "datetaken", "_size", "duration", "width", "height",
            "bucket_id"
    };

    protected final GalleryApp app;
    public final long id;
    public String filePath;
    public long dateTaken;
    public long fileSize;
    public int width;
    public int height;
    public int bucketId;

    protected LocalMediaItem(MediaSet path, GalleryApp app, long id) {
        super(path);
        this.app = app;
        this.id = id;
    }

    /**
     * Builds the item of the cursor's current row, or refreshes the one the store already holds
     * for it. media_type 3 is a video, anything else an image.
     */
    static LocalMediaItem fromCursor(GalleryApp app, Cursor cursor) {
        long id = cursor.getLong(0);
        boolean video = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        MediaSet path = (video ? LocalMediaSource.ROOT_SET : ImageSource.ROOT_SET).getChild(id);
        GalleryDataStore store = app.getGalleryData();
        LocalMediaItem item = (LocalMediaItem) store.findObject(path);
        if (item == null) {
            item = video ? new LocalMediaSource(path, app, id) : new ImageSource(path, app, id);
            store.register(item);
        }
        item.update(cursor);
        return item;
    }

    protected void update(Cursor cursor) {
        filePath = cursor.getString(2);
        dateTaken = cursor.getLong(3);
        fileSize = cursor.getLong(4);
        width = cursor.getInt(6);
        height = cursor.getInt(7);
        bucketId = cursor.getInt(8);
    }

    @Override
    public long getFileId() {
        return id;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    /**
     * Removes the row from MediaStore and the file from storage.
     */
    public void delete() {
        ContentResolver resolver = app.getContentResolver();
        resolver.delete(MediaConstants.FILES_URI, "_id=?", new String[]{String.valueOf(id)});
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
