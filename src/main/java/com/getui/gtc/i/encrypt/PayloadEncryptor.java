/*
 * Checks the key and the input, then encrypts the bytes in one CryptTools call with no IV, and
 * returns null if that call throws.
 */
package com.getui.gtc.i.encrypt;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.crypt.CryptTools;

import javax.crypto.SecretKey;

public final class PayloadEncryptor {

    public static byte[] encrypt(byte[] bytes, String key) {
        // The key string is converted with the default charset, so the 1..256 check counts bytes,
        // not characters.
        return encryptWithKey(bytes, key.getBytes());
    }

    private static byte[] encryptWithKey(byte[] bytes, byte[] key) {
        int len = key.length;
        // A 300-byte key, for example, throws before any cipher work starts.
        if (len <= 0 || len > 256) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        } else {
            // 密钥中值为 0x0e 的字节不得超过 3 个
            int count = 0;
            for (int i = 0; i < len; i++) {
                // The & 0xff compares the unsigned value; the fourth 0x0e byte makes the method
                // throw.
                if ((key[i] & 0xff) == 0x0e) {
                    count += 1;
                    if (count > 3) {
                        throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
                    }
                }
            }
        }
        // Empty input is rejected rather than encrypted.
        if (bytes.length <= 0) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
        // One string is passed both as the key type and as the cipher name to CryptTools.
        String t = XorStringCodec._se_v1("").intern();
        SecretKey k = CryptTools.wrapperKey(t, key);
        try {
            return CryptTools.encrypt(t, k, null, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
