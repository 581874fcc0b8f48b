package com.oblatix.gallery.data;

/**
 * Base of every object the gallery data store hands out, named by its path.
 */
public abstract class MediaItem {
    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;

    public static final int SUPPORT_DELETE = 0x1;
    public static final int SUPPORT_SHARE = 0x4;
    public static final int SUPPORT_INFO = 0x40;
    public static final int SUPPORT_PLAY = 0x80;

    protected final MediaSet path;

    protected MediaItem(MediaSet path) {
        this.path = path;
    }

    public MediaSet getPath() {
        return path;
    }

    public String getPathString() {
        return path.toString();
    }

    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public int getSupportedOperations() {
        return 0;
    }

    /** The id of the row this object was read from, -1 when it has none. */
    public long getFileId() {
        return -1;
    }
}
