package com.igexin.core.security;

import com.igexin.base.util.StringUtil;
import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.push.core.PushGlobals;

import java.util.UUID;

/** Keys, digests and byte encodings shared by the push part. */
public final class Codec {
    private Codec() {
    }

    /** The MD5 of a text, in hex. */
    public static String digest(String text) {
        return StringUtil.getMD5(text);
    }

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Bytes kept in files or sent as bodies, under the shared default key. */
    public static byte[] encode(byte[] data) {
        return CodecUtils.encode(data, PushGlobals.cipherKey);
    }

    public static byte[] decode(byte[] data) {
        return CodecUtils.decode(data, PushGlobals.cipherKey);
    }

    /** A session key handed over in a frame, as the text key that CodecUtils takes. */
    public static String createKey(byte[] keyBytes) {
        return new String(keyBytes);
    }
}
