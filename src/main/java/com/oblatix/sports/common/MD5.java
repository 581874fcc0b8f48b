/*
 * Computes MD5 digests as lowercase 32-character hex strings, either of a file's contents or of a
 * string's UTF-8 bytes. The two methods format the digest differently, but both keep leading
 * zeros.
 */
package com.oblatix.sports.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String fileMd5(File file) {
        // msg tracks which step is running, so the logged error says whether getting the digest or
        // opening the file failed.
        String msg = "Exception while getting digest";
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
            msg = "Exception while getting FileInputStream";
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            try {
                // Reads 8192-byte chunks until read returns -1 at the end of the file.
                for (int numBytes = fis.read(buffer); numBytes > 0; numBytes = fis.read(buffer)) {
                    digester.update(buffer, 0, numBytes);
                }
                BigInteger bi = new BigInteger(1, digester.digest());
                // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints only
                // 31 digits. %32s pads it on the left with a space, and replace turns that space
                // into 0.
                String format = String.format("%32s", new Object[]{bi.toString(16)});
                return format.replace(' ', '0');
            } catch (IOException ex) {
                // A read failure becomes an unchecked exception, while a missing file or a missing
                // algorithm returns null.
                throw new RuntimeException("Unable to process file for MD5", ex);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.error("MD5", "Exception on closing MD5 input stream", e);
                }
            }
        } catch (NoSuchAlgorithmException ex2) {
            Logger.error("MD5", msg, ex2);
            return null;
        } catch (FileNotFoundException ex3) {
            Logger.error("MD5", msg, ex3);
            return null;
        }
    }

    public static String stringMd5(String str) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (hash == null)
            return null;

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Pads bytes below 0x10, so 0x05 becomes 05 rather than 5 and the output stays 32
            // characters long.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
}
