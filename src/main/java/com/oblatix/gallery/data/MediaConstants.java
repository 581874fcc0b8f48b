package com.oblatix.gallery.data;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * MediaStore tables and the bucket ids of the app's own folders. A bucket id is what MediaStore
 * stores in bucket_id: the hash of the lower-cased path of the folder holding the file.
 */
public final class MediaConstants {
    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    public static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri IMAGE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String ROOT = Environment.getExternalStorageDirectory() + "/oblatix/";
    /** The folders MediaCache names downloadedDir and editedDir. */
    public static final int DOWNLOADED_BUCKET_ID = getBucketId(ROOT + "\u5df2\u4e0b\u8f7d");
    public static final int EDITED_BUCKET_ID = getBucketId(ROOT + "\u5df2\u7f16\u8f91");
    /** The car recorder's drive and emergency recordings (its DVREC and EMREC folders). */
    public static final int DRIVE_BUCKET_ID = getBucketId(ROOT + "DVREC");
    public static final int EMERGENCY_BUCKET_ID = getBucketId(ROOT + "EMREC");

    private MediaConstants() {
    }

    public static int getBucketId(String folderPath) {
        return folderPath.toLowerCase(Locale.ROOT).hashCode();
    }
}
