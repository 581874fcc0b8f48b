/*
 * Names media objects by interned paths built one segment at a time: each path keeps its parent
 * and last segment, and obtain hands out the one live instance for a full path string, so callers
 * can compare paths with ==. fromString, getChild and getItemPath all go through obtain under the
 * class lock.
 */
package com.oblatix.gallery.data;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Identifies a media object by a slash-separated path such as "/local/image/item/12". Paths are
 * interned: the same string always gives the same instance while that instance is in use.
 */
public class MediaSet {
    /**
     * Keyed by the full path string; weak references let unused paths be collected, after which
     * obtain builds a fresh instance.
     */
    private static final HashMap<String, WeakReference<MediaSet>> interned = new HashMap<>();

    private final MediaSet parent;
    private final String segment;

    private MediaSet(MediaSet parent, String segment) {
        this.parent = parent;
        this.segment = segment;
    }

    private static synchronized MediaSet obtain(MediaSet parent, String segment) {
        String key = (parent == null ? "" : parent.toString()) + "/" + segment;
        WeakReference<MediaSet> ref = interned.get(key);
        // A cleared reference counts as absent.
        MediaSet path = ref == null ? null : ref.get();
        if (path == null) {
            path = new MediaSet(parent, segment);
            interned.put(key, new WeakReference<>(path));
        }
        return path;
    }

    public static MediaSet fromString(String s) {
        if (s == null) {
            return null;
        }
        MediaSet path = null;
        // Empty segments from leading, doubled or trailing slashes are skipped, so
        // "/local//image/" and "local/image" give the same path; a string with no segment gives
        // null.
        for (String segment : s.split("/")) {
            if (!segment.isEmpty()) {
                path = obtain(path, segment);
            }
        }
        return path;
    }

    public MediaSet getChild(String segment) {
        return obtain(this, segment);
    }

    public MediaSet getChild(long id) {
        return getChild(String.valueOf(id));
    }

    public MediaSet getItemPath(long id) {
        return getChild(id);
    }

    public MediaSet getParent() {
        return parent;
    }

    /** The last segment, e.g. "12" for "/local/image/item/12". */
    public String getSuffix() {
        return segment;
    }

    @Override
    public String toString() {
        return (parent == null ? "" : parent.toString()) + "/" + segment;
    }
}
