package com.meizu.cloud.pushsdk.log;

// Encodes a log line by xor with the key's bytes; an empty key leaves the line as it is.
class ByteEncoder {
    private final byte[] key;

    ByteEncoder(String key) {
        this.key = key.getBytes();
    }

    String encode(byte[] data) {
        if (key.length == 0) {
            return new String(data);
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
    }
}
