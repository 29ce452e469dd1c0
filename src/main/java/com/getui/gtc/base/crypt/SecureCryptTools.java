/*
 * Encrypts and decrypts local data with one AES-128 key, created on first use, stored base64 in a
 * private SharedPreferences file and then cached in the singleton. encrypt puts a fresh random
 * 16-byte IV in front of the CBC cipher text, and decrypt splits that prefix off again. Data can
 * therefore only be read back through this class with the same stored key.
 */
package com.getui.gtc.base.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.getui.gtc.base.GtcProvider;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts data kept on the device with an AES key made once and kept in the app's private storage.
 * Output: 16-byte IV followed by the cipher text.
 */
public final class SecureCryptTools {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String PREFS = "gtc_secure";
    private static final String KEY = "k";

    /**
     * The cached key is null until key() first runs, and it is guarded by that method's lock.
     */
    private SecretKey key;

    private SecureCryptTools() {
    }

    public static SecureCryptTools getInstance() {
        return Holder.instance;
    }

    /**
     * Synchronized so that two threads using the class for the first time cannot each generate and
     * store a different key.
     */
    private synchronized SecretKey key() throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences sp = GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = sp.getString(KEY, null);
            if (stored != null) {
                // wrapperKey strips "/CBC/PKCS5Padding", so the restored key is named plain AES.
                key = CryptTools.wrapperKey(TRANSFORMATION, Base64.decode(stored, Base64.NO_WRAP));
            } else {
                key = CryptTools.generateKey("AES", 128);
                // commit writes synchronously, so the key is on disk before any data encrypted
                // under it is returned.
                sp.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            }
        }
        return key;
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        // A new random IV on each call makes two encryptions of the same data come out different.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] enc = CryptTools.encrypt(TRANSFORMATION, key(), new IvParameterSpec(iv), data);
        // For 20 bytes of input, PKCS5 padding gives 32 cipher bytes, so the output is 48 bytes in
        // all.
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        // Input shorter than the 16-byte IV prefix cannot hold a message.
        if (data == null || data.length < 16) {
            throw new GeneralSecurityException("bad data");
        }
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(data, 0, 16));
        return CryptTools.decrypt(TRANSFORMATION, key(), iv, Arrays.copyOfRange(data, 16, data.length));
    }

    /**
     * The instance is created when getInstance first touches this class, and class initialisation
     * makes that thread-safe.
     */
    static final class Holder {
        static final SecureCryptTools instance = new SecureCryptTools();
    }
}
