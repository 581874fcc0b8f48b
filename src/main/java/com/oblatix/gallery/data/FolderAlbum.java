package com.oblatix.gallery.data;

import com.oblatix.gallery.app.GalleryApp;

/**
 * A file in one of the camera's folders, as MediaCache lists it from its files table. It is
 * kept in the gallery data store under ITEM_PATH/&lt;row id&gt;, so reloads update the same object.
 */
public class FolderAlbum extends MediaItem {
    public static final MediaSet ITEM_PATH = MediaSet.fromString("/camera/item");
    /** Gives the path of a row id, used as the key of its thumbnail in the camera image cache. */
    public static final KeyFormat pathFormat = new KeyFormat();
    public static final KeyFormat keyFormatter = pathFormat;

    public final long id;
    public String fileName;
    /** 1 for a video, 2 for a photo, as in MediaCache's files table. */
    public int fileType;
    public int width;
    public int height;
    public int duration;
    public int flags;
    public int folderId;
    public long fileSize;
    public boolean hasThumbVideo;
    public long thumbSize;
    public long fileTime;

    public FolderAlbum(MediaSet path, GalleryApp app, long id, String fileName, int fileType,
                       int width, int height, int duration, int flags, int folderId,
                       long fileSize, boolean hasThumbVideo, long thumbSize, long fileTime) {
        super(path);
        this.id = id;
        update(fileName, fileType, width, height, duration, flags, folderId, fileSize,
                hasThumbVideo, thumbSize, fileTime);
        app.getGalleryData().register(this);
    }

    public void update(String fileName, int fileType, int width, int height, int duration,
                       int flags, int folderId, long fileSize, boolean hasThumbVideo,
                       long thumbSize, long fileTime) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.flags = flags;
        this.folderId = folderId;
        this.fileSize = fileSize;
        this.hasThumbVideo = hasThumbVideo;
        this.thumbSize = thumbSize;
        this.fileTime = fileTime;
    }

    @Override
    public int getMediaType() {
        return fileType == 1 ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        return fileType == 1 ? SUPPORT_PLAY | SUPPORT_INFO : SUPPORT_INFO;
    }

    @Override
    public long getFileId() {
        return id;
    }

    public static class KeyFormat {
        public MediaSet format(long id) {
            return ITEM_PATH.getChild(id);
        }

        public MediaSet encode(long id) {
            return format(id);
        }
    }
}
