/*
 * Hashes a string with SHA-1 and formats each of the 20 digest bytes as two hex digits, so the
 * result is always 40 characters long.
 */
package com.calvemex.account.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    /**
     * Lower-case hex of the SHA-1 digest of the UTF-8 bytes.
     */
    public static String encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte as unsigned, so -1 prints as ff, and 10 is padded
                // to 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
