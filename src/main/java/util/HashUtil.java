/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and writes each of the 20 digest bytes as two
 * lower-case hex digits.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 digests as 40 lower-case hex characters. */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte's unsigned value with a leading zero: byte -1 becomes "ff"
                // and 10 becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not reached on a conforming
            // runtime.
            throw new IllegalStateException(e);
        }
    }
}
