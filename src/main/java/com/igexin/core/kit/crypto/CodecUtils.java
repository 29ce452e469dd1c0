/*
 * Runs an RC4 key stream over a byte array. The key's bytes first shuffle a 256-entry table. Each
 * data byte is then XORed with the next byte of the stream. Running the output through the same
 * key gives the input back, so each public method is a call to that one transform.
 */
package com.igexin.core.kit.crypto;

/**
 * The symmetric byte cipher keyed by a text key (an RC4 key stream over the key's bytes):
 * encrypt, decrypt, encode, decode and transform are the same operation.
 */
public final class CodecUtils {
    private CodecUtils() {
    }

    public static byte[] transform(byte[] data, String key) {
        // A null key is passed on as null, which leaves the data unchanged. A text key is turned
        // into bytes with the platform's default charset.
        return transform(data, key == null ? null : key.getBytes());
    }

    public static byte[] transform(byte[] data, byte[] k) {
        // With no data, or a null or empty key, the input array itself is returned, not a copy.
        if (data == null || k == null || k.length == 0) {
            return data;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // The key repeats cyclically over the 256 swaps, so a 3-byte key feeds k[0], k[1], k[2],
        // k[0] and so on.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // The stream restarts from a freshly scheduled table on every call, so calls don't depend
        // on each other. The output has exactly the data's length.
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    public static byte[] encrypt(byte[] data, String key) {
        return transform(data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return transform(data, key);
    }

    public static byte[] encode(byte[] data, String key) {
        return transform(data, key);
    }

    public static byte[] decode(byte[] data, String key) {
        return transform(data, key);
    }
}
