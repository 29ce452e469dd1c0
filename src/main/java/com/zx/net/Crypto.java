/*
 * AES-GCM helpers with a 128-bit tag. encryptAesGcm takes the IV from the caller and puts it in
 * front of the output, while decryptAesGcm expects a 12-byte IV there. The caller must therefore
 * pass 12 bytes, for example from randomBytes(random, 12), and must not reuse an IV with the same
 * key.
 */
package com.zx.net;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** AES-GCM with the 12-byte IV in front of the cipher text; the string is the associated data. */
public class Crypto {
    public static byte[] encryptAesGcm(byte[] plain, SecretKey key, byte[] iv, String aad) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
        byte[] body = cipher.doFinal(plain);
        // The output is the IV, the plain text and the tag; for example, a 12-byte IV plus 5 plain
        // bytes plus a 16-byte tag gives 33 bytes.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public static String decryptAesGcm(byte[] raw, SecretKey key, String aad) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, raw, 0, 12));
        cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
        // A changed byte or a different aad makes doFinal throw AEADBadTagException instead of
        // returning text.
        return new String(cipher.doFinal(raw, 12, raw.length - 12), StandardCharsets.UTF_8);
    }

    public static byte[] randomBytes(SecureRandom random, int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
