package us.renbenix.edit.sdk.core.utils;

import java.io.IOException;

/**
 * Reads and writes the EXIF (APP1) segment of a JPEG file and the integers inside it.
 */
public class Exif {
    /** The APP1 segment of the file, from its FFE1 marker on, or null when it has none. */
    public static byte[] readExif(String path) {
        return us.renbenix.edit.sdk.base.utils.Exif.readExif(path);
    }

    public static byte[] readExif(byte[] jpeg) {
        return us.renbenix.edit.sdk.base.utils.Exif.readExif(jpeg);
    }

    public static int readInt(byte[] data, int offset, int length, boolean littleEndian) {
        return us.renbenix.edit.sdk.base.utils.Exif.readInt(data, offset, length, littleEndian);
    }

    public static void writeInt(byte[] data, int value, int length, int offset, boolean littleEndian) {
        us.renbenix.edit.sdk.base.utils.Exif.writeInt(data, value, length, offset, littleEndian);
    }

    /** Degrees to the EXIF orientation value: 0 gives 1, 90 gives 6, 180 gives 3, 270 gives 8. */
    public static int toOrientationValue(int degree) {
        switch ((degree % 360 + 360) % 360) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    public static void writeExif(String jpegPath, String dstPath, byte[] exif) throws IOException {
        us.renbenix.edit.sdk.base.utils.Exif.writeExif(jpegPath, dstPath, exif);
    }
}
