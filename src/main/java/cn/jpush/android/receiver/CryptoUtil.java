/*
 * Symmetric encryption and decryption with Base64 text transport, decryption with an RSA public
 * key, and hex digests of strings. The string-level encrypt and decrypt pass the same string as
 * both key and IV into aesCrypt. aesCrypt builds the key bytes with splitKeyBytes, builds the IV
 * spec by reflective construction, and gets a Cipher from the transformation constant. aesCrypt
 * and rsaDecrypt are synchronized on the class, so calls through them run one at a time. The
 * convenience methods turn exceptions into an empty string plus a warning log.
 */
package cn.jpush.android.receiver;

import android.util.Base64;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 */
public class CryptoUtil {

    /**
     * Resolved once when the class loads; KEY_ALGORITHM names the key for SecretKeySpec and
     * CIPHER_TRANSFORMATION is passed to Cipher.getInstance in aesCrypt.
     */
    private static final String KEY_ALGORITHM = BaseProtocol.decodeString(new byte[]{});
    private static final String CIPHER_TRANSFORMATION = BaseProtocol.decodeString(new byte[]{});

    public static final String SHARED_CONSTANT = BaseProtocol.decodeString(new byte[]{});
    public static final String EXTERNAL_CONSTANT = BaseProtocol.decodeString(new byte[]{});
    public static final String DIGEST_ALGORITHM = BaseProtocol.decodeString(new byte[]{});
    public static final String RESERVED_CONSTANT = BaseProtocol.decodeString(new byte[]{});
    public static final String EXTRA_CONSTANT = BaseProtocol.decodeString(new byte[]{});

    private static HashMap<String, MessageDigest> digestCache = new HashMap<>();

    /**
     * getConstructor finds only public constructors; any reflective failure is passed up to
     * createIvSpec.
     */
    private static <T> T construct(Class<T> clazz, Object[] args, Class<?>[] parameterTypes) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return clazz.getConstructor(parameterTypes).newInstance(args);
    }

    public static String digestToHex(String text){
        try{
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            // getBytes with no charset uses the platform default, so the same text can hash
            // differently where that default differs.
            byte[] result = digest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                // Masking with 0xff turns a signed byte into 0..255 before hex conversion; for
                // example byte -1 becomes 255, which is "FF".
                String val = Integer.toHexString(result[i] & 0xff).toUpperCase(Locale.US);
                // Values below 0x10 give only one hex digit and get an extra prefix string first.
                if (val.length() == 1){
                    sb.append((XorStringCodec._se_v1(""))
                            .intern());
                }
                sb.append(val);
                // The separator goes between bytes only, never after the last one.
                if (i < result.length - 1){
                    sb.append((XorStringCodec._se_v1(""))
                            .intern());
                }
            }
            return sb.toString();
        }catch (Throwable th) {
            Logger.w((XorStringCodec._se_v1(""))
                            .intern(), 
                    (XorStringCodec._se_v1(""))
                            .intern() + th.getMessage());
        }
        return "";
    }

    public static String encrypt(String input,   String key){
        try{
            // The key string also serves as the IV. Any exception, including one from a null
            // input, gives "" after a warning.
            return encryptToBase64(input.getBytes(), key, key);
        }catch (Exception e){
            Logger.w(("")
                            .intern(), 
                    (XorStringCodec._se_v1(""))
                            .intern());
        }
        return "";
    }

    public static  String encryptToBase64( byte[] data,  String key,  String iv)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(aesCrypt(data, key, iv,  true ), Base64.NO_WRAP);
    }

    private static IvParameterSpec createIvSpec(byte[] ivBytes) {
        try {
            Object[] args = new Object[]{ivBytes};
            Class[] parameterTypes = new Class[]{byte[].class};
            // If construction fails, null is returned, and that null IV spec is then passed to
            // Cipher.init in aesCrypt.
            return construct(IvParameterSpec.class, args, parameterTypes);
        } catch ( Exception e) {
            return null;
        }
    }

    public static byte[] decryptBytes(String bufStr,   String aesKey,   String iv) 
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Base64.decode signals malformed input with an unchecked IllegalArgumentException, not
        // with any of the declared exceptions.
        return aesCrypt(Base64.decode(bufStr, Base64.NO_WRAP), aesKey, iv, false);
    }

    private static synchronized byte[] rsaDecrypt(  String data,   RSAPublicKey publicKey,   String transformation)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input is Base64 ciphertext made with the matching private key. After decryption with
        // the public key, the plaintext is expected to be Base64 text and is decoded a second
        // time.
        byte[] decode = Base64.decode(data, Base64.NO_WRAP);
        Cipher instance = Cipher.getInstance(transformation);
        instance.init(Cipher.DECRYPT_MODE, publicKey);
        return Base64.decode(instance.doFinal(decode), Base64.NO_WRAP);
    }

    public static synchronized byte[] aesCrypt( byte[] bytes,  String key, String iv,  boolean isEncrypt)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A null key returns null instead of throwing, so callers that encode the result must
        // handle null.
        if (key == null) {
            return null;
        }
        byte[] keyBytes = splitKeyBytes(key, 
                (XorStringCodec._se_v1(""))
                        .intern());
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        IvParameterSpec ivSpec = createIvSpec(iv.getBytes(
                (XorStringCodec._se_v1(""))
                        .intern()));
        Cipher instance = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // 1 and 2 are the values of Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
        instance.init(isEncrypt ? 1 : 2, secretKeySpec, ivSpec);
        return instance.doFinal(bytes);
    }

    public static String decrypt(  String input,   String key){
        try{
            // Like encrypt, this uses the key as IV. The plaintext bytes become a String in the
            // platform default charset, and any failure gives "".
            return new String(decryptBytes(input, key, key));
        }catch (Exception e){
            Logger.w(("")
                            .intern(), 
                    (XorStringCodec._se_v1(""))
                            .intern());
        }
        return "";
    }

    public static String rsaDecryptToBase64(   String data,   String publicKey,   String transformation)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input is Base64 text, decrypted by RSA and decoded from Base64, then encoded again
        // with NO_WRAP. The String is built with a named charset.
        return new String(Base64.encode(rsaDecrypt(data, parsePublicKey(publicKey), transformation), Base64.NO_WRAP),
                (XorStringCodec._se_v1(""))
                .intern());
    }

    private static RSAPublicKey parsePublicKey(  String encodedKey) {
        byte[] decode;
        try {
            decode = Base64.decode(encodedKey, Base64.NO_WRAP);
            KeyFactory instance = KeyFactory.getInstance((XorStringCodec._se_v1(""))
                    .intern());
            // The key text must be Base64 of an X.509 SubjectPublicKeyInfo structure. Any failure,
            // including a key that is not RSA, is logged at debug level and returns null.
            return (RSAPublicKey) instance.generatePublic(new X509EncodedKeySpec(decode));
        } catch (Throwable th) {
            String message = new StringBuilder((XorStringCodec._se_v1(""))
                    .intern()).append(th).toString();
            Log.d((XorStringCodec._se_v1("")).intern(), message);
            return null;
        }
    }

    /**
     * 将密钥前后两半分别按指定字符集编码后拼接
     */
    private static  byte[] splitKeyBytes(  String key,   String charset) throws UnsupportedEncodingException {
        // The array has one slot per char, so each char must encode to exactly one byte. Multibyte
        // chars make arraycopy throw, and fewer bytes leave zero bytes at the end. Example: a
        // 16-char key gives two 8-byte halves; a 15-char key splits into 7 and 8.
        byte[] aesKey = new byte[key.length()];
        byte[] bytes1 = key.substring(0, key.length() / 2).getBytes(charset);
        byte[] bytes2 = key.substring(key.length() / 2).getBytes(charset);
        System.arraycopy(bytes1, 0, aesKey, 0, bytes1.length);
        System.arraycopy(bytes2, 0, aesKey, bytes1.length, bytes2.length);
        return aesKey;
    }
}
