package com.oblatix.gallery.data;

/**
 * Stores encoded thumbnails by key and type. An entry is valid only for the time and size it was
 * stored with, so a changed file misses its old thumbnail. The returned bytes start with the
 * entry's key; the image begins at offset.
 */
public abstract class ImageCacheService {

    public static class ImageData {
        public byte[] data;
        public int offset;
    }

    public static class Entry extends ImageData {
    }

    public static class CacheEntry extends Entry {
        public CacheEntry(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }
    }

    protected abstract CacheEntry lookup(String key, int type, long time, long size);

    protected abstract void store(String key, int type, byte[] image, long time, long size);

    public ImageData getImageData(MediaSet path, int type, long time, long size) {
        return lookup(path.toString(), type, time, size);
    }

    public CacheEntry getImageData(String key, int type, long time, long size) {
        return lookup(key, type, time, size);
    }

    public Entry get(String key, int type, long time, long size) {
        return lookup(key, type, time, size);
    }

    public void putImageData(MediaSet path, int type, byte[] image, long time, long size) {
        store(path.toString(), type, image, time, size);
    }

    public void putImageData(String key, int type, byte[] image, long time, long size) {
        store(key, type, image, time, size);
    }

    public void put(String key, int type, byte[] image, long time, long size) {
        store(key, type, image, time, size);
    }

    /** The bytes every entry starts with, naming what it holds. */
    protected static byte[] header(String key, int type, long time, long size) {
        return (key + "+" + type + "+" + time + "+" + size + "\n").getBytes(
                java.nio.charset.StandardCharsets.UTF_8);
    }
}
