package com.igexin.base.util.crypto;

import com.igexin.core.kit.crypto.CodecUtils;

/** The symmetric byte cipher of CodecUtils with a raw key. */
public final class ByteTransformer {
    private ByteTransformer() {
    }

    public static byte[] transform(byte[] data, byte[] key) {
        return CodecUtils.transform(data, key);
    }
}
