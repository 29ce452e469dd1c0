/*
 * Decodes Base64 text with the platform's default flags, returning an empty array for null or
 * malformed input instead of throwing.
 */
package com.huawei.appgallery.serviceverifykit.cert;

import android.util.Base64;

public class Base64Helper {

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
