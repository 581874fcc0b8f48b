package us.renbenix.edit.sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JPEG EXIF helpers: readInt and writeInt read or write an integer of 1 to 4 bytes in either byte
 * order, readExif takes the APP1 segment out of a file and writeExif puts one into a copy of a file.
 */
public class Exif {
    public static int readInt(byte[] data, int offset, int length, boolean littleEndian) {
        int v = 0;
        for (int i = 0; i < length; i++) {
            int b = data[offset + (littleEndian ? length - 1 - i : i)] & 0xff;
            v = (v << 8) | b;
        }
        return v;
    }

    public static void writeInt(byte[] data, int value, int length, int offset, boolean littleEndian) {
        for (int i = 0; i < length; i++) {
            int shift = 8 * (littleEndian ? i : length - 1 - i);
            data[offset + i] = (byte) (value >> shift);
        }
    }

    /** Degrees to the EXIF orientation value: 0 gives 1, 90 gives 6, 180 gives 3, 270 gives 8. */
    public static int toOrientationValue(int degree) {
        return us.renbenix.edit.sdk.core.utils.Exif.toOrientationValue(degree);
    }

    /** value as length bytes in the given byte order. */
    public static byte[] toBytes(int value, int length, boolean littleEndian) {
        byte[] out = new byte[length];
        writeInt(out, value, length, 0, littleEndian);
        return out;
    }

    static byte[] readAll(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Start of the APP1 "Exif" segment in a JPEG, or -1. */
    private static int findApp1(byte[] jpeg) {
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return -1;
        }
        int p = 2;
        while (p + 4 <= jpeg.length && (jpeg[p] & 0xff) == 0xFF) {
            int marker = jpeg[p + 1] & 0xff;
            int len = readInt(jpeg, p + 2, 2, false);
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            if (marker == 0xE1 && p + 10 <= jpeg.length && jpeg[p + 4] == 'E' && jpeg[p + 5] == 'x'
                    && jpeg[p + 6] == 'i' && jpeg[p + 7] == 'f') {
                return p;
            }
            p += 2 + len;
        }
        return -1;
    }

    public static byte[] readExif(String path) {
        try {
            return readExif(readAll(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readExif(byte[] jpeg) {
        {
            int p = findApp1(jpeg);
            if (p < 0) {
                return null;
            }
            int len = Math.min(2 + readInt(jpeg, p + 2, 2, false), jpeg.length - p);
            byte[] out = new byte[len];
            System.arraycopy(jpeg, p, out, 0, len);
            return out;
        }
    }

    /** Writes dstPath: the JPEG at jpegPath with its own APP1 segment replaced by exif. */
    public static void writeExif(String jpegPath, String dstPath, byte[] exif) throws IOException {
        byte[] jpeg = readAll(jpegPath);
        if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            throw new IOException("Not a JPEG file: " + jpegPath);
        }
        int rest = 2;
        int p = findApp1(jpeg);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (p >= 0) {
            body.write(jpeg, 2, p - 2);
            rest = p + 2 + readInt(jpeg, p + 2, 2, false);
        }
        body.write(jpeg, rest, jpeg.length - rest);
        File tmp = new File(dstPath + ".exif.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(jpeg, 0, 2);
            if (exif != null) {
                out.write(exif);
            }
            body.writeTo(out);
        }
        File dst = new File(dstPath);
        if (dst.exists() && !dst.delete() || !tmp.renameTo(dst)) {
            throw new IOException("Cannot write " + dstPath);
        }
    }
}
