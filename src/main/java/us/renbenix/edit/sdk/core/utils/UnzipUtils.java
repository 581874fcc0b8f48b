/*
 * Unpacks a zip archive into a folder entry by entry and makes folders as needed. It returns true
 * when every entry has been read and false when an IOException stops it, which is logged as an
 * error.
 */
package us.renbenix.edit.sdk.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtils {
    /** Unpacks the zip at srcPath into destPath; entries that would land outside it are skipped. */
    public static boolean unzip(String srcPath, String destPath) {
        File dest = new File(destPath);
        dest.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(srcPath))) {
            // The trailing separator makes the prefix check exact: with root "/data/fx/", an entry
            // resolving to "/data/fx2/a" does not match, although it would match "/data/fx".
            String root = dest.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                File out = new File(dest, e.getName());
                // Canonical paths resolve "../" parts, so an entry named "../x" resolves outside
                // root and is skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file whose folder entry comes later in the archive, or is missing, still gets
                // its parent folders here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zin.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            // Skipped entries do not count as a failure, and files already written stay in place
            // when an IOException ends the loop.
            return true;
        } catch (IOException e) {
            SdkLog.e("UnzipUtils", "unzip " + srcPath + " failed: " + e);
            return false;
        }
    }
}
