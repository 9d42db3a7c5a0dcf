package net.dorredex.lib;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

/**
 * Checks once per process that the security providers offer what SessionCipher needs (AES key
 * generation, RSA keys, HMAC-SHA256, SHA1withRSA), so that a missing algorithm shows up when the
 * cipher is built rather than in the middle of a request. Throws when one is missing; SessionCipher
 * catches and, in debug mode, prints it.
 */
final class CryptoInit {

    private static volatile boolean checked;

    private CryptoInit() {
    }

    static void init() throws GeneralSecurityException {
        if (checked) {
            return;
        }
        synchronized (CryptoInit.class) {
            if (checked) {
                return;
            }
            KeyGenerator.getInstance("AES");
            KeyFactory.getInstance("RSA");
            Mac.getInstance("HmacSHA256");
            Signature.getInstance("SHA1withRSA");
            checked = true;
        }
    }
}
