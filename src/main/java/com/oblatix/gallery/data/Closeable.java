package com.oblatix.gallery.data;

/** A cache that is emptied when the application lets its data go. */
public interface Closeable {
    void close();
}
