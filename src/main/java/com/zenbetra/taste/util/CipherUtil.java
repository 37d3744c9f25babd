/*
 * Hashes a string with MD5 and formats the 16-byte digest as a 32-character lower-case hex string.
 */
package com.zenbetra.taste.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtil {

    /**
     * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits.
     */
    public static String string2MD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking makes the byte unsigned (0..255), and the padding zero keeps two digits
                // per byte: 0x0a gives "0a", not "a".
                int v = b & 0xff;
                if (v < 16) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(v));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
