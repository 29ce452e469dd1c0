/*
 * Both methods share one layout: decrypt takes the first 16 decoded bytes as the IV and the rest
 * as cipher text. Errors are logged and never thrown; encrypt then returns null and decrypt
 * returns "".
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a random IV in front of the cipher text, base64; the key is the MD5 of the key text.
 * decrypt hands back "" for an empty or undecodable text.
 */
public final class AesCipher {
    /**
     * String.valueOf turns a null key into the text "null", so even a null key yields a key. MD5
     * gives 16 bytes, which makes this an AES-128 key.
     */
    private static SecretKeySpec keyOf(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public static String encrypt(String plain, String key) {
        // A null text gives null, not "", unlike decrypt's empty-input case.
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on every call makes the same text encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Throwable e) {
            Logger3.logErrorQuiet("AesCipher", "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] raw = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input that decodes to fewer than 16 bytes makes the IV spec throw, which the catch
            // turns into "".
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(raw, 0, 16));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            Logger3.logErrorQuiet("AesCipher", "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
