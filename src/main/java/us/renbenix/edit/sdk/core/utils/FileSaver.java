package us.renbenix.edit.sdk.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a made picture: the rendered file at made is copied to dst, and the EXIF segment of the
 * source picture src (a file path or JPEG bytes), when it has one, is put into it with the orientation reset (the made
 * picture is already turned upright).
 */
public class FileSaver {
    public static boolean save(Object src, String dst, String made) {
        if (dst == null || made == null || !new File(made).exists()) {
            return false;
        }
        try {
            byte[] exif = src instanceof String ? Exif.readExif((String) src)
                    : src instanceof byte[] ? Exif.readExif((byte[]) src) : null;
            if (exif != null) {
                ExifData data = new ExifData(exif);
                data.setOrientation(0);
                Exif.writeExif(made, dst, data.toBytes());
            } else {
                copy(made, dst);
            }
            return true;
        } catch (IOException e) {
            SdkLog.e("FileSaver", "save failed: " + e);
            return false;
        }
    }

    static void copy(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
