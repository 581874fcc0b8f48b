/*
 * Small helpers for the statistics code: lenient float parsing, the file-size check that triggers
 * rotation and upload, and lower-case hex MD5.
 */
package us.renbenix.bigdata;

import java.io.File;
import java.security.MessageDigest;

import us.renbenix.bigdata.log.BDLogManager;

public class BDUtils {

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 日志文件达到上传大小（KB，见 BDLogManager.getUploadRate）时需要换文件并上传
     */
    public static boolean shouldUpload(String dir, String fileName) {
        File file = new File(dir, fileName);
        // The rate is in KB, so a rate of 100 means rotation at 102400 bytes. A missing file never
        // triggers.
        return file.exists() && file.length() >= BDLogManager.getInstance().getUploadRate() * 1024;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null text, gives "" instead of an exception.
            return "";
        }
    }
}
