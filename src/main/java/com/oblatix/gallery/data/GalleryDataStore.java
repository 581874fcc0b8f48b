package com.oblatix.gallery.data;

import android.database.Cursor;
import android.net.Uri;

import com.oblatix.gallery.app.GalleryApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out the gallery's media objects by path and keeps the application's shared caches under
 * the DataKeys names. Paths: ImageSource.ROOT_SET/&lt;id&gt; and LocalMediaSource.ROOT_SET/&lt;id&gt;
 * for MediaStore rows, ALBUM_ROOT/&lt;bucket id&gt; for a local album, FolderAlbum.ITEM_PATH/&lt;id&gt;
 * for camera files (made by MediaCache).
 */
public class GalleryDataStore {
    public static final MediaSet ALBUM_ROOT = MediaSet.fromString("/oblatix/all_local");
    private static final int MAX_OBJECTS = 512;

    private final GalleryApp app;
    private final HashMap<String, Object> shared = new HashMap<>();
    private final ObjectCache objects = new ObjectCache();

    public GalleryDataStore(GalleryApp app) {
        this.app = app;
    }

    public synchronized void initialize() {
        shared.put(DataKeys.LOCAL_CACHE, app.getImageCache());
        shared.put(DataKeys.CAMERA_CACHE, app.getCameraImageCache());
        shared.put(DataKeys.DATA_CACHE, objects);
    }

    public synchronized Object get(String key) {
        return shared.get(key);
    }

    /** The object already made for this path, or null. */
    public MediaItem findObject(MediaSet path) {
        return path == null ? null : objects.find(path.toString());
    }

    void register(MediaItem item) {
        objects.add(item);
    }

    /** The object for this path, read from MediaStore when it is not held yet. */
    public MediaItem getObject(MediaSet path) {
        MediaItem item = findObject(path);
        if (item != null || path == null) {
            return item;
        }
        MediaSet parent = path.getParent();
        try {
            if (parent == ImageSource.ROOT_SET || parent == LocalMediaSource.ROOT_SET) {
                item = queryItem(Long.parseLong(path.getSuffix()));
            } else if (parent == ALBUM_ROOT) {
                item = new MediaAlbum(path, app, Integer.parseInt(path.getSuffix()));
                register(item);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return item;
    }

    public MediaItem getMediaObject(String path) {
        return getObject(MediaSet.fromString(path));
    }

    public MediaAlbum getAlbum(String path) {
        MediaItem item = getMediaObject(path);
        return item instanceof MediaAlbum ? (MediaAlbum) item : null;
    }

    private LocalMediaItem queryItem(long id) {
        Cursor cursor = app.getContentResolver().query(MediaConstants.FILES_URI,
                LocalMediaItem.PROJECTION, "_id = ?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? LocalMediaItem.fromCursor(app, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The album path of a picked content: a "bucketId" query parameter names the bucket,
     * otherwise the bucket of the row the Uri points at.
     */
    public MediaSet findByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String bucket = uri.getQueryParameter("bucketId");
        if (bucket != null) {
            return ALBUM_ROOT.getChild(bucket);
        }
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"bucket_id"}, null,
                null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ALBUM_ROOT.getChild(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The most recently used media objects; close() lets them all go. */
    private static class ObjectCache implements Closeable {
        private final LinkedHashMap<String, MediaItem> map =
                new LinkedHashMap<String, MediaItem>(64, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, MediaItem> eldest) {
                        return size() > MAX_OBJECTS;
                    }
                };

        synchronized MediaItem find(String key) {
            return map.get(key);
        }

        synchronized void add(MediaItem item) {
            map.put(item.getPathString(), item);
        }

        @Override
        public synchronized void close() {
            map.clear();
        }
    }
}
