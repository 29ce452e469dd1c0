package com.xiaomi.push;

import java.nio.charset.StandardCharsets;

/** A record's text to and from its UTF-8 bytes. */
public final class StringCodec {
    private StringCodec() {
    }

    public static byte[] encode(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] bArr) {
        return bArr == null ? null : new String(bArr, StandardCharsets.UTF_8);
    }
}
