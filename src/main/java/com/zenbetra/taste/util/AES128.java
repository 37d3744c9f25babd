package com.zenbetra.taste.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key (the 16 UTF-8 bytes of the key string), ECB mode, PKCS5 padding.
 */
public class AES128 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec keySpec;

    public AES128(String key) {
        keySpec = new SecretKeySpec(key.getBytes(UTF8), "AES");
    }

    /**
     * Encrypts the UTF-8 bytes of text and returns them as Base64 on one line (no line breaks,
     * so the result can go into an HTTP header).
     */
    public String encryptWithBase64(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }
}
