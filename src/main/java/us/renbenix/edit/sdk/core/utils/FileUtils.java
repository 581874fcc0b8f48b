/*
 * Small file helpers: directory creation that also succeeds when the directory already exists,
 * reading a whole file as UTF-8 text, and recursive deletion that empties a directory before
 * removing it.
 */
package us.renbenix.edit.sdk.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // isDirectory is checked first so an existing directory counts as success, because mkdirs
        // alone returns false when it had nothing to create.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return mkdirs(path);
    }

    public static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two reads still decodes whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, so recursion only runs into directories; a child
        // that fails to go makes the parent's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
