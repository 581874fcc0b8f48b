package com.oblatix.sports.app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part (Robolectric uses a Test-prefixed application class when one exists): one
 * external storage folder for the whole run, emptied at each app start, as a device's storage
 * stays where it is. The app keeps storage paths in static fields (the album's bucket ids), which
 * outlive one test in Robolectric's shared class loader.
 */
public class TestDomorApplication extends DomorApplication {
    private static Path storage;

    @Override
    public void onCreate() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("oblatix-storage");
            }
            delete(storage.toFile());
            storage.toFile().mkdirs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        super.onCreate();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
