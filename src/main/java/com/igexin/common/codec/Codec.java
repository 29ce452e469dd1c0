package com.igexin.common.codec;

import android.util.Base64;

/** Text kept in Base64. */
public final class Codec {
    private Codec() {
    }

    /** The text that value holds in Base64; fallback when there is none or it is not Base64. */
    public static String decode(String value, String fallback) {
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");
        } catch (Throwable e) {
            return fallback;
        }
    }
}
