package com.oblatix.sports.data;

import android.graphics.Bitmap;

/**
 * Holds one media file's paths, transfer state and an optional decoded bitmap. The volatile flags
 * give reads on other threads the latest written value.
 */
public class FileItem {
    public int index;
    public String filePath;
    public String thumbUrl;
    public String remoteUrl;
    public int type;
    public long fileSize;
    public long createTime;
    
    /**
     * A camera file's row as the album reads it from the media cache: row id, name, type
     * (1 video, 2 photo), time taken, folder, burst group, which thumbnails the camera has, the
     * thumbnail's size, picture height, frame rate, length in seconds, orientation of a photo,
     * and how far its download got.
     */
    public long id;
    public String fileName;
    public int fileType;
    public long fileTime;
    public int folderId;
    public int groupId;
    public boolean hasThmImage;
    public boolean hasThmVideo;
    public long thumSize;
    public int height;
    public int rate;
    public int duration;
    public int imageType;
    public int downloadState;

    public volatile boolean downloading = false;
    public volatile boolean downloaded = false;
    public volatile boolean cancelled = false;
    public long startOffset = 0;
    public long endOffset = 0;
    public int progress = 0;
    public int retryCount = 0;
    public int errorCode = 0;
    public int state = 0;
    public int priority = 0;
    
    public Bitmap bitmap;
    public boolean bitmapReady = false;
    public int width;
    
    public byte[] data = null;
    public int flags = 0;
    public int version = 1;
    
    /**
     * Does nothing when no bitmap is held. Otherwise it also clears filePath and bitmapReady, so
     * the item must be given a path again before reuse.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            filePath = null;
            bitmapReady = false;
        }
    }

}
