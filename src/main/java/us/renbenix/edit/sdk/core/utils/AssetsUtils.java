/*
 * Copies one asset out of the app package into a file, creating missing parent directories first
 * and replacing any file already there; copyAsset makes the same call.
 */
package us.renbenix.edit.sdk.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
    public static void copyAssetToFile(Context context, String asset, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // read gives -1 at the end of the asset, which ends the loop. Try-with-resources
            // closes both streams even when a read or write throws.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    public static void copyAsset(Context context, String asset, File file) throws IOException {
        copyAssetToFile(context, asset, file);
    }
}
