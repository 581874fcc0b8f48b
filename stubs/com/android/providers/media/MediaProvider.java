/*
 * Stand-in for the device's media provider (authority "media"), which Android ships as a system
 * app outside the SDK. Runs and tests register it under Robolectric. On each query it scans the
 * external storage folder for photos, videos and audio (each audio file counted as music), as
 * the device's media scanner does, and keeps their rows in its files table; deleting rows deletes
 * their files.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text unique,"
                + " media_type integer, mime_type text, title text, _display_name text,"
                + " _size integer, datetaken integer, date_modified integer, duration integer,"
                + " width integer, height integer, bucket_id integer, bucket_display_name text,"
                + " is_music integer)");
        return true;
    }

    /**
     * Only these nine extensions count as media, and only by name; the device's scanner also takes
     * other formats, such as GIF.
     */
    private static int mediaTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return MEDIA_TYPE_IMAGE;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp")) {
            return MEDIA_TYPE_VIDEO;
        }
        if (lower.endsWith(".mp3") || lower.endsWith(".m4a") || lower.endsWith(".aac")) {
            return MEDIA_TYPE_AUDIO;
        }
        return 0;
    }

    private void collect(File dir, HashSet<String> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found);
            } else if (mediaTypeOf(child.getName()) != 0) {
                found.add(child.getAbsolutePath());
                scanFile(child);
            }
        }
    }

    private void scanFile(File file) {
        long modified = file.lastModified();
        Cursor c = db.rawQuery("select date_modified from files where _data = ?",
                new String[]{file.getAbsolutePath()});
        try {
            if (c.moveToFirst() && c.getLong(0) == modified) {
                return;
            }
        } finally {
            c.close();
        }
        int type = mediaTypeOf(file.getName());
        String parent = file.getParent();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("media_type", type);
        // One fixed type per kind, so a PNG is stored as image/jpeg and an M4A as audio/mpeg,
        // where the device stores each file's own type.
        values.put("mime_type", type == MEDIA_TYPE_IMAGE ? "image/jpeg" : type == MEDIA_TYPE_VIDEO ? "video/mp4" : "audio/mpeg");
        values.put("is_music", type == MEDIA_TYPE_AUDIO ? 1 : 0);
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("datetaken", modified);
        // Milliseconds from lastModified(); on the device date_modified counts seconds since the
        // epoch.
        values.put("date_modified", modified);
        values.put("bucket_id", parent.toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", new File(parent).getName());
        if (type == MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
        } else {
            values.put("duration", readDuration(file));
        }
        if (db.update("files", values, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) {
            db.insert("files", null, values);
        }
    }

    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /** Brings the table in line with the files on external storage. */
    private synchronized void scan() {
        HashSet<String> found = new HashSet<>();
        collect(Environment.getExternalStorageDirectory(), found);
        Cursor c = db.rawQuery("select _id, _data from files", null);
        try {
            while (c.moveToNext()) {
                if (!found.contains(c.getString(1))) {
                    db.delete("files", "_id = ?", new String[]{String.valueOf(c.getLong(0))});
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * The rows a Uri names: .../images/media, .../video/media and .../audio/media hold one media
     * type, .../file all; a trailing number names one row.
     */
    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder();
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            where.append("media_type = ").append(MEDIA_TYPE_IMAGE);
        } else if (segments.contains("video")) {
            where.append("media_type = ").append(MEDIA_TYPE_VIDEO);
        } else if (segments.contains("audio")) {
            where.append("media_type = ").append(MEDIA_TYPE_AUDIO);
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(where.length() > 0 ? " and " : "").append("_id = ").append(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " and (" + selection + ")" : selection);
        }
        return where.length() > 0 ? where.toString() : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the device's provider gives a MIME type for the media Uris it serves.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Stores the values as given in the one table whatever the Uri, so unlike the device a row
        // added through .../images/media has no media_type unless the values set one, and image
        // queries then miss it.
        long id = db.insert("files", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        String where = where(uri, selection);
        Cursor c = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        } finally {
            c.close();
        }
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }
}
