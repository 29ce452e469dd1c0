/*
 * Builds and reads a token using a random hex key held for the whole process and first set when
 * the class loads. encodeToken derives a key from cipherKey, gzips a codec-supplied string, joins
 * the two byte arrays and passes them to Gzip.encode. decodeToken digests secretKey into a key and
 * hands cipherKey, the token bytes and that key to CryptoUtil.encryptHex. Both methods put a new
 * randomHex value into cipherKey if it has become empty, and both log any Throwable.
 */
package com.getui.gtc.http;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

public final class CryptoUtil2 {
    private static String secretKey;
    private static String salt;
    /**
     * Shared by both methods; because an empty value is replaced with a fresh random one, a token
     * made after such a reset uses a different key from earlier tokens.
     */
    private static String cipherKey;

    static {
        secretKey = "";
        salt = "";
        cipherKey = CryptoUtil.randomHex();
    }

    public static String encodeToken() {
        String charsetName = XorStringCodec._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(cipherKey)) {
                cipherKey = CryptoUtil.randomHex();
            }
            byte[] encryptKey = CryptoUtil.generateKey(cipherKey.getBytes(charsetName));

            byte[] compressed = Gzip.compress(XorStringCodec._se_v1("").intern().getBytes(charsetName));

            byte[] body = ByteUtil.join(encryptKey, ByteUtil.join(compressed));
            return Gzip.encode(body, 0);
        } catch (Throwable e) {
            Logger2.error(e);
        }
        // Any failure gives the empty string, whereas decodeToken gives null, so callers must
        // check for both.
        return "";
    }

    public static String decodeToken(String token) {
        String charsetName = XorStringCodec._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(cipherKey)) {
                cipherKey = CryptoUtil.randomHex();
            }

            byte[] aesKey = DigestUtil.digest(secretKey.getBytes(charsetName));
            return CryptoUtil.encryptHex(cipherKey.getBytes(charsetName), token.getBytes(charsetName), aesKey);
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return null;
    }
}
