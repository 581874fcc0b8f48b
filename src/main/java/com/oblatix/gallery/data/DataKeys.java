package com.oblatix.gallery.data;

/** Keys of the shared objects a GalleryDataStore registers in initialize(). */
public final class DataKeys {
    public static final String LOCAL_CACHE = "local-cache";
    public static final String CAMERA_CACHE = "camera-cache";
    public static final String DATA_CACHE = "data-cache";

    private DataKeys() {
    }
}
