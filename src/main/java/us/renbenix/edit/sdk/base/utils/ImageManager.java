/*
 * Inserts a media store row for a picture file already written to disk.
 */
package us.renbenix.edit.sdk.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImageManager {
    /**
     * Registers a saved picture in the media store's images table and returns its uri, or null
     * when the store refuses it.
     */
    public static Uri addImage(ContentResolver cr, String path, long dateTaken, String mimeType,
                               int orientation, File file, byte[] jpeg) {
        ContentValues values = new ContentValues();
        // The file's name serves as both title and display name, and path goes to the DATA column.
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // DATE_TAKEN is in milliseconds since the epoch.
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, path);
        // File.length gives 0 when the file is missing.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        try {
            return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
