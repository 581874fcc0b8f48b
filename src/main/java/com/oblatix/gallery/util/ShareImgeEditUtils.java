package com.oblatix.gallery.util;

import android.media.MediaScannerConnection;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.data.MediaCache;

import java.io.File;

/**
 * Where the photo editor saves an edited photo: a new file in the edited folder, which the local
 * album's edited tab lists once MediaStore has scanned it.
 */
public class ShareImgeEditUtils {
    private static String pendingOutput;

    public static synchronized String getOutputPath() {
        pendingOutput = MediaCache.editedDir + "/" + System.currentTimeMillis() + ".jpg";
        return pendingOutput;
    }

    /** The editor has returned: a saved photo is handed to MediaStore. */
    public static synchronized void onEditResult() {
        String path = pendingOutput;
        pendingOutput = null;
        if (path != null && new File(path).isFile()) {
            MediaScannerConnection.scanFile(DomorApplication.getInstance(), new String[]{path},
                    null, null);
        }
    }

    public static void resetEditState() {
        onEditResult();
    }

    public static synchronized void clear() {
        pendingOutput = null;
    }
}
