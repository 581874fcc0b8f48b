/*
 * Keeps one shared, lazily created list of ImageFilterCacheItem entries and releases an entry's
 * bitmaps whenever it leaves the list. The list itself starts as null. getItems or ensureList
 * creates it, clearAll recycles every entry and sets it back to null, and getCount reports 0 in
 * that state. Removal by index, by id or by object all ends in removeItem, which recycles the
 * bitmaps before taking the entry out.
 */
package com.oblatix.sports.data;

import java.util.ArrayList;

public class ImageFilterCacheManager {
    private static ImageFilterCacheManager instance;
    public ArrayList<ImageFilterCacheItem> items;
    
    public ImageFilterCacheManager() {
    }
    
    public static ImageFilterCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageFilterCacheManager();
        }
        return instance;
    }
    
    /**
     * Indexes at or past the end of the list are ignored.
     */
    public void removeItemAt(int index) {
        if (items != null && items.size() > index) {
            removeItem(items.get(index));
        }
    }
    
    public void removeItemById(long id) {
        for (ImageFilterCacheItem item : items) {
            if (item.id == id) {
                removeItem(item);
                // Stopping right after the removal keeps the for-each from going on over the
                // changed list. Only the first entry with that id is removed.
                break;
            }
        }
    }
    
    public void addItem(long id, String name) {
        ImageFilterCacheItem item = new ImageFilterCacheItem(id, name);
        item.id = id;
        item.name = name;
        // items must already exist here, because addItem does not create the list. A duplicate id
        // is appended as a new entry, and indexOfId then finds the first one.
        items.add(item);
    }
    
    public void removeItem(ImageFilterCacheItem item) {
        if (items != null && items.contains(item)) {
            recycleItem(item);
            items.remove(item);
        }
    }
    
    public int indexOfId(long id) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
    
    public void ensureList() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }
    
    public ArrayList<ImageFilterCacheItem> getItems() {
        ensureList();
        return items;
    }
    
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    public void clearAll() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ImageFilterCacheItem item = items.get(i);
                recycleItem(item);
            }
            // The list is dropped rather than cleared, so the next getItems or ensureList builds a
            // fresh empty one.
            items = null;
        }
    }
    
    public void recycleItem(ImageFilterCacheItem item) {
        int i;
        if (item.thumbnail != null) {
            item.thumbnail.recycle();
            item.thumbnail = null;
        }
        if (item.previewBitmap != null) {
            item.previewBitmap.recycle();
            item.previewBitmap = null;
        }
        if (item.resultBitmap != null) {
            item.resultBitmap.recycle();
            item.resultBitmap = null;
        }
        if (!item.bitmapsByPass.isEmpty()) {
            // Only keys 0 through size()-1 are visited. Each bitmap found is recycled, and its key
            // stays in the map mapped to null.
            for (i = 0; i < item.bitmapsByPass.size(); i++) {
                if (item.bitmapsByPass.get(i) != null) {
                    item.bitmapsByPass.get(i).recycle();
                    item.bitmapsByPass.put(i, null);
                }
            }
        }
    }
}
