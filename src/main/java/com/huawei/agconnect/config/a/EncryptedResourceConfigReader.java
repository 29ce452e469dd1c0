/*
 * Reads string resources like its parent, but when four key-material entries are present it treats
 * each value as hex text. It decrypts that text with a key derived once in the constructor and
 * caches the plain text per key. If any of the four entries is missing, every lookup falls back to
 * the parent's plain lookup. If key derivation fails, every lookup returns the caller's default.
 * Decryption and the cache share one lock.
 */
package com.huawei.agconnect.config.a;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypt the value of string resources.
 *
 */
class EncryptedResourceConfigReader extends ResourceConfigReader {
    /**
     * Decrypted plain text by key, filled only after a successful decryption, so failed or missing
     * keys are looked up again on each call.
     */
    private final Map<String, String> cache = new HashMap<>();
    /**
     * Guards both the cache and the decryption step in getString.
     */
    private final Object lock = new Object();
    private SecretKey secretKey;
    /**
     * Set to false in the constructor when any of the four key-material entries is missing;
     * getString then returns raw resource text.
     */
    private boolean encrypted = true;

    EncryptedResourceConfigReader(Context context, String packageName) {
        super(context, packageName);
        try {
            String secret = a(XorStringCodec._se_v1("")
                    .intern());
            String salt = a(XorStringCodec._se_v1("")
                    .intern());
            String iv = a(XorStringCodec._se_v1("")
                    .intern());
            String derivedKeyIterationCount = a(XorStringCodec._se_v1("")
                    .intern());
            // One missing entry disables decryption and leaves secretKey null. Otherwise the four
            // hex strings are decoded and passed as deriveKey's three 16-byte materials and its
            // salt. Odd-length hex or a material of another length throws IllegalArgumentException
            // out of the constructor, because only the two algorithm exceptions are caught.
            if (secret == null || salt == null || iv == null || derivedKeyIterationCount == null) {
                encrypted = false;
            }
            else
                secretKey = KeyDerivation.deriveKey(
                    Hex.decode(secret),
                    Hex.decode(salt),
                    Hex.decode(iv),
                    Hex.decode(derivedKeyIterationCount));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
            Log.e(XorStringCodec._se_v1("")
                    .intern(),
                    XorStringCodec._se_v1("")
                    .intern());
            // With no key while encrypted stays true, getString logs and returns the default for
            // every key.
            secretKey = null;
        }
    }

    /**
     * Calls the parent's getString directly, so it yields the raw stored resource text and never
     * re-enters this class's decrypting override.
     */
    private String a(String key) {
        return super.getString(key, null);
    }

    /**
     * Throws NullPointerException for a null key or input; any cipher failure surfaces to
     * getString as GeneralSecurityException.
     */
    private static byte[] a(SecretKey secretKey, byte[] crypt) throws GeneralSecurityException {
        if (secretKey == null || crypt == null) {
            throw new NullPointerException(XorStringCodec._se_v1("")
                    .intern());
        }
        // One leading byte, then a 16-byte IV, then the cipher text.
        int first = 1;
        int last = first + 16;
        byte[] iv = Arrays.copyOfRange(crypt, first, last);
        Cipher aesCBC = Cipher.getInstance(XorStringCodec._se_v1("")
                .intern());
        aesCBC.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        // The length is the total minus the skipped byte and the IV, so a 49-byte input decrypts
        // the 32 bytes starting at offset 17.
        return aesCBC.doFinal(crypt, last, crypt.length - iv.length - first);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Plain mode returns the raw resource text, or the default when the resource is absent,
        // and caches nothing.
        if (!encrypted) {
            String value = a(key);
            return value != null ? value : defaultValue;
        }
        if (secretKey == null) {
            Log.e(XorStringCodec._se_v1("")
                    .intern(),
                    XorStringCodec._se_v1("")
                    .intern());
            return defaultValue;
        }
        // Lookup, decryption and cache insert run under one lock. Two threads asking for the same
        // uncached key therefore decrypt one after the other, and the second finds the value
        // cached.
        synchronized (lock) {
            String cachedValue = cache.get(key);
            if (cachedValue != null) {
                return cachedValue;
            }
            String value = a(key);
            // A missing resource returns the default without caching, so it is looked up again
            // next time.
            if (value == null) {
                return defaultValue;
            }
            try {
                // The stored value must be even-length hex; Hex.decode rejects anything else with
                // IllegalArgumentException.
                byte[] cipherText = Hex.decode(value);
                cachedValue = new String(a(secretKey, cipherText), XorStringCodec._se_v1("").intern());
                cache.put(key, cachedValue);
                return cachedValue;
            } catch (GeneralSecurityException | UnsupportedEncodingException ex) {
                Log.e(XorStringCodec._se_v1("")
                        .intern(),
                        XorStringCodec._se_v1("")
                        .intern());
                return defaultValue;
            }
        }
    }

    @Override
    public String toString() {
        return XorStringCodec._se_v1("").intern() + secretKey.hashCode()
                + XorStringCodec._se_v1("").intern() + encrypted + '}';
    }
}
