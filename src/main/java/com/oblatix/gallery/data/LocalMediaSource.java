package com.oblatix.gallery.data;

import android.database.Cursor;
import android.net.Uri;

import com.oblatix.gallery.app.GalleryApp;

import java.io.File;

/** A video in MediaStore. */
public class LocalMediaSource extends LocalMediaItem {
    public static final MediaSet ROOT_SET = MediaSet.fromString("/local/video/item");
    public static final MediaSet mediaSet = ROOT_SET;

    /** Length in milliseconds. */
    public long duration;
    /** Kind of video for the play mark; local videos are all of kind 0. */
    public int videoType;

    LocalMediaSource(MediaSet path, GalleryApp app, long id) {
        super(path, app, id);
    }

    @Override
    protected void update(Cursor cursor) {
        super.update(cursor);
        duration = cursor.getLong(5);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public int getSupportedOperations() {
        return super.getSupportedOperations() | SUPPORT_PLAY;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(filePath));
    }
}
