/*
 * Stores each thumbnail as one file in a named cache directory, prefixed with a text header of
 * key, type, time and size. Lookups first try a 64-entry in-memory LRU keyed by that header before
 * reading the file. A file matches only when it starts with exactly the header for the requested
 * time and size, so a changed source misses. Writes go through a temporary file renamed into
 * place, and release() empties the memory layer but leaves the files.
 */
package com.oblatix.gallery.data;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.oblatix.gallery.util.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An image cache in a folder of the app's cache directory, one file per key and type. The
 * entries read last are also kept in memory until release().
 */
public class DiskImageCache extends ImageCacheService implements Releasable {
    private static final int MEMORY_ENTRIES = 64;

    private final File dir;
    private final LruCache<String, CacheEntry> memory = new LruCache<>(MEMORY_ENTRIES);

    public DiskImageCache(Context context, String name) {
        dir = CacheManager.getCacheDir(context, name);
    }

    private File fileFor(String key, int type) {
        String name = key + "+" + type;
        // The file name hashes only key and type, so a newer store for the same key and type
        // replaces the older file. A name shared by two keys fails the header check and reads as a
        // miss.
        long hash = 1125899906842597L;
        for (int i = 0; i < name.length(); i++) {
            hash = 31 * hash + name.charAt(i);
        }
        return new File(dir, Long.toHexString(hash));
    }

    @Override
    protected CacheEntry lookup(String key, int type, long time, long size) {
        byte[] header = header(key, type, time, size);
        File file = fileFor(key, type);
        String memoryKey = new String(header, java.nio.charset.StandardCharsets.UTF_8);
        CacheEntry entry = memory.get(memoryKey);
        // A memory hit still needs the file, so a file removed from disk misses here too.
        if (entry != null && file.exists()) {
            return entry;
        }
        // A file no longer than the header holds no image bytes.
        if (!file.isFile() || file.length() <= header.length) {
            return null;
        }
        byte[] data;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            data = new byte[(int) in.length()];
            in.readFully(data);
        } catch (IOException e) {
            return null;
        }
        for (int i = 0; i < header.length; i++) {
            if (data[i] != header[i]) {
                return null;
            }
        }
        // The whole file is kept, and the image starts right after the header.
        entry = new CacheEntry(data, header.length);
        memory.put(memoryKey, entry);
        return entry;
    }

    @Override
    protected synchronized void store(String key, int type, byte[] image, long time, long size) {
        if (image == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        byte[] header = header(key, type, time, size);
        File file = fileFor(key, type);
        // A half-written file never carries the final name. If the rename fails, the temp file is
        // deleted and the entry is not stored.
        File temp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(header);
            out.write(image);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }

    @Override
    public void release() {
        memory.evictAll();
    }
}
