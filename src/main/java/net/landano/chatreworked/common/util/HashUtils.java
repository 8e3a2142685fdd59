/*
 * Computes SHA-256 digests as lowercase hex strings, used to compare image bytes against a digest
 * sent with them.
 */
package net.landano.chatreworked.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashUtils {
    private HashUtils() {
    }

    /**
     * Lowercase hex SHA-256 of the bytes, always 64 characters.
     */
    public static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform is required to provide SHA-256, so this path is not expected; it
            // is rethrown unchecked instead of being declared.
            throw new IllegalStateException(exception);
        }
    }
}
