package com.igexin.core.security;

/** Keys and byte encodings shared by the push part's codecs. */
public final class Codec {
    private Codec() {
    }

    /** A session key handed over in a frame, as the text key that CodecUtils takes. */
    public static String createKey(byte[] keyBytes) {
        return new String(keyBytes);
    }
}
