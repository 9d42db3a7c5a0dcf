// Stand-in for the app's backend server, which can't be had here: the server side of the
// request/reply encryption that net.dorredex.lib.SessionCipher speaks, with the server's own RSA key.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the {"d","k","h"} request envelope (AES-256 key RSA/PKCS1-wrapped under the server key,
 * HMAC-SHA256 of the ciphertext in hex, AES/CBC/PKCS5 payload whose first block is dropped since
 * the IV is not sent) and seals replies as {"data","signature"}: 16 filler bytes and the JSON,
 * AES/CBC under the request's key, signed SHA1withRSA over the ciphertext.
 */
final class Envelope {
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    private final String publicKeyPem;

    Envelope() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            KeyPair pair;
            String body;
            // The app strips "BEGIN"/"END" anywhere in the PEM text before decoding, so a key whose
            // base64 happens to contain either word is drawn again.
            do {
                pair = generator.generateKeyPair();
                body = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
            } while (body.contains("END") || body.contains("BEGIN"));
            keys = pair;
            StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
            for (int i = 0; i < body.length(); i += 64) {
                pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
            }
            publicKeyPem = pem.append("-----END PUBLIC KEY-----").toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String publicKeyPem() {
        return publicKeyPem;
    }

    static boolean isEnvelope(JsonNode node) {
        return node != null && node.isObject() && node.has("d") && node.has("k") && node.has("h");
    }

    /** The request's AES key and its payload; throws when the key, hash or padding is wrong. */
    static final class Opened {
        final byte[] key;
        final byte[] payload;

        Opened(byte[] key, byte[] payload) {
            this.key = key;
            this.payload = payload;
        }
    }

    Opened open(JsonNode envelope) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] key = rsa.doFinal(decode(envelope.path("k").asText()));
        if (key.length != 32) throw new GeneralSecurityException("AES key of " + key.length + " bytes");
        byte[] data = decode(envelope.path("d").asText());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "AES"));
        byte[] expected = hex(mac.doFinal(data)).getBytes(StandardCharsets.US_ASCII);
        byte[] given = envelope.path("h").asText().toLowerCase().getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, given)) throw new GeneralSecurityException("hash mismatch");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = aes.doFinal(data);
        if (plain.length < 16) throw new GeneralSecurityException("payload shorter than one block");
        return new Opened(key, Arrays.copyOfRange(plain, 16, plain.length));
    }

    ObjectNode seal(byte[] key, byte[] json) throws GeneralSecurityException {
        byte[] plain = new byte[16 + json.length];
        random.nextBytes(plain);
        System.arraycopy(json, 0, plain, 16, json.length);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = aes.doFinal(plain);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data);
        ObjectNode sealed = JsonNodeFactory.instance.objectNode();
        sealed.put("data", Base64.getEncoder().encodeToString(data));
        sealed.put("signature", Base64.getEncoder().encodeToString(signature.sign()));
        return sealed;
    }

    private static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }
}
