/*
 * Produces random hex tokens and encrypts data into hex strings using a key derived from a seed.
 * encryptHex calls encrypt, which turns the seed into a 128-bit key through generateKey and runs
 * the cipher with the given IV; toHex and appendHexByte then write each byte as two characters. On
 * Android P and later the first derived key is kept in cachedKey and reused. Failures are
 * swallowed, so callers get null or an empty string instead of an exception.
 */
package com.getui.gtc.http;

import android.os.Build;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.logupload.Logger2;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全工具
 */
public final class CryptoUtil {

    /**
     * Set by the first successful generateKey on Android P or later; after that generateKey
     * returns it for every seed, so a different seed no longer changes the key.
     */
    public static byte[] cachedKey;

    /**
     * 获得一个随机字符串
     *
     * @return 随机16进制编码字符串
     */
    public static String randomHex() {
        try {
            SecureRandom random = SecureRandom.getInstance(Hd0037a65._se_v1("").intern());
            // Twenty random bytes give a 40-character hex string.
            byte[] hex = new byte[20];
            random.nextBytes(hex);
            return toHex(hex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密数据
     *
     * @param key  密钥种子
     * @param data 原始数据
     * @param iv   IV
     * @return 16进制加密数据
     */
    public static String encryptHex(byte[] key, byte[] data, byte[] iv) {
        try {
            // A failed encryption makes encrypt return null, which toHex turns into an empty
            // string, so this returns an empty string rather than null in that case.
            return toHex(encrypt(key, data, iv));
        } catch (Exception e) {
            return null;
        }
    }

    private static void appendHexByte(StringBuffer sb, byte b) {
        final String HEX = Hd0037a65._se_v1("").intern();
        // Masking with 0x0f keeps both indexes in 0..15 even for negative bytes: 0xA7 (-89) gives
        // (b >> 4) & 0x0f = 10 and b & 0x0f = 7, and the high nibble is written first.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * 生成密钥
     */
    public static byte[] generateKey(byte[] seed) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(Hd0037a65._se_v1("").intern());
            final String randomAlgorithm = Hd0037a65._se_v1("").intern();
            final int SDK_INT = Build.VERSION.SDK_INT;
            final SecureRandom secureRandom;

            // Only this branch consults the cache; below P each call derives a fresh key through
            // CustomProvider.
            if (SDK_INT >= Build.VERSION_CODES.P) {
                if (null != cachedKey) {
                    return cachedKey;
                }

                secureRandom = SecureRandom.getInstance(randomAlgorithm);
            } else {
                secureRandom = SecureRandom.getInstance(randomAlgorithm, new CustomProvider());
            }
            secureRandom.setSeed(seed);
            keyGenerator.init(128, secureRandom);
            byte[] key = keyGenerator.generateKey().getEncoded();
            if (SDK_INT >= Build.VERSION_CODES.P && null == cachedKey) {
                cachedKey = key;
            }
            return key;
        } catch (Throwable e) {
            Logger2.logException(e);
            return null;
        }
    }

    private static String toHex(byte[] value) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(value.length * 2);
        for (int i = 0; i < value.length; i++) {
            appendHexByte(sb, value[i]);
        }
        return sb.toString();
    }

    private static byte[] encrypt(byte[] key, byte[] plaintext, byte[] iv) {
        try {
            // The key argument is only a seed here; if generateKey returns null, SecretKeySpec
            // throws and the catch makes this return null.
            byte[] rawKey = generateKey(key);
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, Hd0037a65._se_v1("").intern());
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(Hd0037a65._se_v1("").intern());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(plaintext);
        } catch (Throwable ignored) {
        }

        return null;
    }

    static final class CustomProvider extends Provider {
        public CustomProvider() {
            super(Hd0037a65._se_v1("").intern(), 1.0, Hd0037a65._se_v1("").intern());
            put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        }
    }
}
