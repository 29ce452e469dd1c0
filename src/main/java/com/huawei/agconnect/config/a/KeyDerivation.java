/*
 * Builds a secret key from three 16-byte materials and a salt. mix shifts and XORs the materials
 * into one 16-byte array, and its hex text becomes the password for a password-based key factory.
 * The factory runs with 5000 iterations and a 128-bit length, and the derived bytes are rewrapped
 * under a second algorithm name. mix modifies the first material array in place.
 */
package com.huawei.agconnect.config.a;

import apkmanager.stringen.v1.XorStringCodec;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyDerivation {
    public static SecretKey deriveKey(byte[] material1, byte[] material2, byte[] material3, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Only the three materials are length-checked; the salt may be any length.
        if (material1.length != 16 || material2.length != 16
            || material3.length != 16) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }

        byte[] mixKey = mix(material1, material2, material3);
        String keyInHex = Hex.encode(mixKey);

        SecretKey tmpKey = SecretKeyFactory.getInstance(XorStringCodec._se_v1("").intern())
            .generateSecret(new PBEKeySpec(keyInHex.toCharArray(), salt, 5000, 128));

        return new SecretKeySpec(tmpKey.getEncoded(), XorStringCodec._se_v1("").intern());
    }

    /**
     * Works in place on the caller's array and returns that same array. A negative distance shifts
     * left and a positive one shifts right with sign extension. For example, 0x81 (-127) shifted
     * by -4 gives 0x810, kept as 0x10, while shifted by 6 it gives -2, that is 0xFE.
     */
    private static byte[] shift(byte[] data, int distance) {
        if (data == null) {
            throw new NullPointerException(XorStringCodec._se_v1("").intern());
        }

        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)((distance < 0) ? (data[i] << -distance) : (data[i] >> distance));
        }

        return data;
    }

    /**
     * Returns a new array and leaves both inputs unchanged; the lengths must match.
     */
    private static byte[] xor(byte[] one, byte[] another) {
        if (one == null || another == null) {
            throw new NullPointerException(XorStringCodec._se_v1("").intern());
        }

        if (one.length != another.length) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }

        byte[] result = new byte[one.length];

        for (int i = 0; i < one.length; i++) {
            result[i] = (byte)(one[i] ^ another[i]);
        }

        return result;
    }

    public static byte[] mix(byte[] material1, byte[] material2, byte[] material3) {
        // Because shift writes into material1, the caller's first array holds its left-shifted
        // bytes after this call.
        material1 = shift(material1, -4);
        material1 = xor(material1, material2);
        material1 = shift(material1, 6);
        // One byte traced: 0x12 shifted left 4 is 0x20, XOR 0x00 stays 0x20, shifted right 6 is
        // 0x00, and XOR 0x5A gives 0x5A.
        material1 = xor(material1, material3);

        return material1;
    }
}
