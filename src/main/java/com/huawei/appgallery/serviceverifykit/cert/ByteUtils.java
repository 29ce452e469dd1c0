/*
 * Turns bytes into hex text in upper or lower case; null gives an empty string.
 */
package com.huawei.appgallery.serviceverifykit.cert;

public class ByteUtils {
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

    public static String bytesToString(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return "";
        }
        char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte -1 (0xFF) gives "FF" or "ff"; the mask strips the sign bits that the
            // shift brings in.
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString();
    }
}
