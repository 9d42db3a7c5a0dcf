/*
 * Converts bytes to lowercase hexadecimal text, two characters per byte, high nibble first,
 * returning null for a null array.
 */
package net.dorredex.lib;

public abstract class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        if (null != bytes) {
            final char[] hexChars = new char[bytes.length * 2];
            for ( int j = 0; j < bytes.length; j++ ) {
                // Masking with 0xFF maps signed bytes into 0 to 255, so byte -1 becomes 255 and is
                // written as ff.
                final int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hexChars);
        }
        return null;
    }
}
