/*
 * Creates, stores and reloads a 128-bit symmetric key, and converts between bytes and hex text.
 * generateAndStoreKey puts a fresh key into PushGlobals.encryptionKey, encrypts it with
 * CryptoHelper.encryptDefault and saves the hex form through PreferenceStore. loadStoredKey reads
 * that saved string back, hex-decodes it, runs it through CodecUtils.transform with
 * PushGlobals.cipherKey and caches the result in the same global. The RSA helpers turn a Base64
 * X.509 public key into an RSAPublicKey and encrypt a string with it. The cached key in
 * PushGlobals is the state shared between storing and loading.
 */
package com.igexin.push.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.push.core.PushGlobals;

import java.io.RandomAccessFile;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyManager {

    public static final String PUBLIC_EMPTY = "";

    private static final String EMPTY_VALUE = "";

    /**
     * Maps one hex character to its position in a lookup string. A character absent from that
     * string gives -1, which as a byte has all bits set.
     */
    private static byte hexCharToNibble(final char hexChar) {
        return (byte) XorStringCodec._se_v1("")
                .intern().indexOf(hexChar);
    }

    /**
     * A 128-bit key is 16 bytes, so the returned string is 32 hex characters long.
     */
    private static String generateKeyHex() throws Exception {
        final String algo = XorStringCodec._se_v1("").intern();
        final int keySizeBits = 128;
        final KeyGenerator keyGen = KeyGenerator.getInstance(algo);
        keyGen.init(keySizeBits);
        final SecretKey secretKey = keyGen.generateKey();
        final byte[] rawKey = secretKey.getEncoded();
        return bytesToHex(rawKey);
    }

    /**
     * Returns null, not an empty string, for null or zero-length input; otherwise it writes two
     * lower-case digits per byte.
     */
    public static String bytesToHex(final byte[] data) {
        final StringBuilder hexBuilder = new StringBuilder("");
        if (data != null && data.length > 0) {
            for (int index = 0; index < data.length; index++) {
                // Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as ff
                // instead of a sign-extended value.
                final int unsigned = data[index] & 0xFF;
                final String hexStr = Integer.toHexString(unsigned);
                // Pads single-digit values, so 10 gives "a" and is written as "0a", keeping every
                // byte at exactly two characters.
                if (hexStr.length() < 2) {
                    hexBuilder.append(0);
                }
                hexBuilder.append(hexStr);
            }
            return hexBuilder.toString();
        }
        return null;
    }

    // Cuts the file down to a multiple of the block size
    private static void trimToBlockSize(final RandomAccessFile file) throws Exception {
        // For a 37-byte file the remainder is 5, so the length is cut to 32. A length already
        // divisible by 16 gives 0 and is left alone.
        final long fileLength = file.length();
        final int blockSize = 16;
        final long modulo = (int) (fileLength % blockSize);
        if (modulo < blockSize && modulo > 0) {
            file.setLength(file.length() - modulo);
        }
    }

    /**
     * Throws on any failure: an unparsable key, an unknown algorithm name or charset, or an input
     * the cipher rejects. Returns the raw ciphertext bytes.
     */
    private static byte[] rsaEncrypt(final String plainText) throws Exception {
        final String rsaPublicKeyLocal = XorStringCodec._se_v1("").intern();
        final byte[] keyBytes = Base64.decode(rsaPublicKeyLocal, Base64.DEFAULT);
        final X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(keyBytes);
        final String keyAlgorithm = XorStringCodec._se_v1("").intern();
        final KeyFactory factory = KeyFactory.getInstance(keyAlgorithm);
        final RSAPublicKey publicKeyObj =
                (RSAPublicKey) factory.generatePublic(keySpecX509);
        final String cipherAlgorithm = XorStringCodec._se_v1("").intern();
        final Cipher rsaCipher = Cipher.getInstance(cipherAlgorithm);
        final int encryptMode = Cipher.ENCRYPT_MODE;
        rsaCipher.init(encryptMode, publicKeyObj);
        final byte[] plainBytes =
                plainText.getBytes(XorStringCodec._se_v1("").intern());
        final int offset = 0;
        final int length = plainBytes.length;
        final byte[] encryptedOutput =
                rsaCipher.doFinal(plainBytes, offset, length);
        bytesToHex(encryptedOutput);
        return encryptedOutput;
    }

    /**
     * The cast throws ClassCastException if the key factory yields a public key that is not RSA.
     */
    private static RSAPublicKey parsePublicKey(final String base64Key) throws Exception {
        final byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        final String algo = XorStringCodec._se_v1("").intern();
        final KeyFactory keyFactory = KeyFactory.getInstance(algo);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Generates a key the same way as generateKeyHex, but the raw 16 bytes become the cached
     * PushGlobals.encryptionKey before encryption. The in-memory key is therefore set even if
     * encrypting or saving then throws.
     */
    private static void generateAndStoreKey() throws Exception {
        final String algo = XorStringCodec._se_v1("").intern();
        final int keySizeBits = 128;
        final KeyGenerator keyGen = KeyGenerator.getInstance(algo);
        keyGen.init(keySizeBits);
        final SecretKey secretKey = keyGen.generateKey();
        final byte[] rawKey = secretKey.getEncoded();
        PushGlobals.encryptionKey = rawKey;
        final Context context = PushGlobals.appContext;
        final byte[] encryptedDefaultKey =
                CryptoHelper.encryptDefault(PushGlobals.encryptionKey);
        // Only the encrypted form is persisted, as hex, under the preference name below;
        // loadStoredKey reads it back from the same name.
        final String hexKey = bytesToHex(encryptedDefaultKey);
        final String storeKey = XorStringCodec._se_v1("").intern();
        PreferenceStore.put(context, storeKey, hexKey);
        PreferenceStore.get(PushGlobals.appContext, storeKey, "");
    }

    // Reads the stored hex key, decodes it and caches the result
    private static byte[] loadStoredKey() {
        // A key already in memory is returned as is, without reading preferences.
        if (PushGlobals.encryptionKey == null) {
            final String storeKey = XorStringCodec._se_v1("").intern();
            final String hexValue =
                    (String) PreferenceStore.get(PushGlobals.appContext, storeKey, "");
            // An empty or missing preference returns null and leaves the cache empty, so the next
            // call reads preferences again.
            if (TextUtils.isEmpty(hexValue)) {
                return null;
            }
            byte[] decodedBytes;
            if (hexValue == null || hexValue.equals("")) {
                decodedBytes = null;
            } else {
                final String upperHex = hexValue.toUpperCase();
                // An odd-length string loses its last character, since 5 characters yield 2 bytes.
                final int byteLength = upperHex.length() / 2;
                final char[] hexChars = upperHex.toCharArray();
                decodedBytes = new byte[byteLength];
                for (int pos = 0; pos < byteLength; pos++) {
                    final int stepTwo = pos * 2;
                    final char high = hexChars[stepTwo];
                    final String charTable = XorStringCodec._se_v1("").intern();
                    final int highVal = charTable.indexOf(high);
                    // The high nibble is shifted into the top four bits and ORed with the low
                    // nibble, the same decoding hexToBytes performs through hexCharToNibble.
                    final byte highByte = (byte) (highVal << 4);
                    final char low = hexChars[stepTwo + 1];
                    final int lowVal = charTable.indexOf(low);
                    decodedBytes[pos] = (byte) (highByte | (byte) lowVal);
                }
            }
            // The decoded bytes are the stored form written by generateAndStoreKey;
            // CodecUtils.transform with PushGlobals.cipherKey turns them into the value that is
            // cached and returned.
            PushGlobals.encryptionKey = CodecUtils.transform(decodedBytes, PushGlobals.cipherKey);
        }
        return PushGlobals.encryptionKey;
    }

    /**
     * Null or empty input gives null. Input is upper-cased first so both letter cases reach the
     * lookup in one form, and a trailing odd character is ignored.
     */
    private static byte[] hexToBytes(final String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        final String upper = hexStr.toUpperCase();
        final int targetLength = upper.length() / 2;
        final char[] charArray = upper.toCharArray();
        final byte[] bytes = new byte[targetLength];
        for (int idx = 0; idx < targetLength; idx++) {
            final int baseIndex = idx * 2;
            final byte highNibble = hexCharToNibble(charArray[baseIndex]);
            final byte shifted = (byte) (highNibble << 4);
            final byte lowNibble = hexCharToNibble(charArray[baseIndex + 1]);
            bytes[idx] = (byte) (shifted | lowNibble);
        }
        return bytes;
    }
}
