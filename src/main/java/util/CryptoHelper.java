package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the anonymous account's raw credential bytes from the device id and two key parts:
 * the MD5 digest of the device id framed by the parts.
 */
public final class CryptoHelper {

    private CryptoHelper() {
    }

    public static byte[] transform(String deviceId, String prefix, String suffix) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return md5.digest((prefix + deviceId + suffix).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
