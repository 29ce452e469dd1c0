package com.getui.gtc.http;

import android.util.Base64;

/** The text coding of plain request and response bodies (base64). */
final class Codec {
    private Codec() {
    }

    static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
