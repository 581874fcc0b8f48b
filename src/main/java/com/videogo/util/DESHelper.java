package com.videogo.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for values kept on the device (the camera's Wi-Fi password): encrypt gives Base64 text,
 * decrypt reads it back. The key is any string, such as Utils.getDeviceKey(context); its MD5 gives
 * the 8 key bytes.
 */
public class DESHelper {

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        DESKeySpec spec = new DESKeySpec(keyBytes);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    /** Encrypts; null or a failure gives "". */
    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts what encrypt made; empty, foreign or damaged text gives "". */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
