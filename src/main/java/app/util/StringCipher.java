package app.util;

/**
 * Gives the app's hidden strings. Their key lives in the native library my_lib, whose stand-in in
 * this build gives none (stubs/native/my_lib.c), so nothing is decoded here: every call returns
 * an empty value, which the callers check before use.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String decrypt(String cipherText) {
        return "";
    }

    public static String[] decryptArray(String cipherText) {
        return new String[0];
    }

    public static String[] decryptToArray(String cipherText) {
        return new String[0];
    }

    public static String[] getValues(String cipherText) {
        return new String[0];
    }

    public static String[] getKeyParts(String cipherText) {
        return new String[0];
    }
}
