/*
 * Static helpers over the JCA that generate or wrap symmetric keys, parse a base64 X.509 public
 * key, hash data to bytes or lower-case hex, and run a cipher in one shot. Both encrypt overloads
 * and decrypt go through the private doFinal, which builds a fresh Cipher on each call, so callers
 * share no cipher state.
 */
package com.getui.gtc.base.crypt;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Thin helpers over the JCA: keys, digests, ciphers. */
public final class CryptTools {
    /**
     * Private constructor, because the class holds only static methods.
     */
    private CryptTools() {
    }

    public static SecretKey generateKey(String algorithm, int bits) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(algorithm);
        generator.init(bits);
        return generator.generateKey();
    }

    /**
     * Strips any mode and padding from a transformation so the key carries only the algorithm
     * name; for example "AES/CBC/PKCS5Padding" gives a key named "AES", and a name with no slash
     * is used whole.
     */
    public static SecretKey wrapperKey(String algorithm, byte[] key) {
        int slash = algorithm.indexOf('/');
        return new SecretKeySpec(key, slash < 0 ? algorithm : algorithm.substring(0, slash));
    }

    public static PublicKey parsePublicKey(String algorithm, String base64Key) throws GeneralSecurityException {
        // The base64 text must decode to X.509-encoded key bytes for the given algorithm, or
        // generatePublic throws.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT));
        return KeyFactory.getInstance(algorithm).generatePublic(spec);
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }

    public static String digestToHexString(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        byte[] d = digest(algorithm, data);
        StringBuilder sb = new StringBuilder(d.length * 2);
        for (byte b : d) {
            // Each byte becomes two lower-case hex digits, high nibble first, so the string is
            // twice the digest length; for byte 0xA5 (-91) the shift gives 0xFA, masking leaves
            // 0xA, and the output is "a" then "5". The mask stops the sign bits of a negative byte
            // from leaking into the digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] doFinal(int mode, String transformation, Key key, IvParameterSpec iv, byte[] data)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        // A null iv selects the two-argument init, which the public-key encrypt overload relies
        // on.
        if (iv != null) {
            cipher.init(mode, key, iv);
        } else {
            cipher.init(mode, key);
        }
        // All of data is processed in one pass, with padding added on encrypt and removed on
        // decrypt as the transformation says.
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(String transformation, Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
        return doFinal(Cipher.ENCRYPT_MODE, transformation, key, iv, data);
    }

    /**
     * No IV is passed, so the transformation must name a mode that takes none, such as the
     * RSA/ECB/PKCS1Padding used by the crypt interceptor.
     */
    public static byte[] encrypt(String transformation, PublicKey key, byte[] data) throws GeneralSecurityException {
        return doFinal(Cipher.ENCRYPT_MODE, transformation, key, null, data);
    }

    public static byte[] decrypt(String transformation, Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
        return doFinal(Cipher.DECRYPT_MODE, transformation, key, iv, data);
    }
}
