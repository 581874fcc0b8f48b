package com.oblatix.gallery.data;

/** A cache that can drop what it holds in memory. */
public interface Releasable {
    void release();
}
