/*
 * Decodes standard Base64 text with the platform decoder, returning an empty array for null or
 * malformed input instead of throwing.
 */
package com.huawei.hms.support.log.common;

public class Base64 {

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
