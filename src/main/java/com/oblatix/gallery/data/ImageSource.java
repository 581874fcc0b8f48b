/*
 * The image kind of local media item: its path lies under /local/image/item, it reports the image
 * media type, and its width and height come from its MediaStore row.
 */
package com.oblatix.gallery.data;

import com.oblatix.gallery.app.GalleryApp;

/** A photo in MediaStore. */
public class ImageSource extends LocalMediaItem {
    public static final MediaSet ROOT_SET = MediaSet.fromString("/local/image/item");
    public static final MediaSet mediaSet = ROOT_SET;

    ImageSource(MediaSet path, GalleryApp app, long id) {
        super(path, app, id);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
