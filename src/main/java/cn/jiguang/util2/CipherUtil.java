/*
 * Encrypts and decrypts byte arrays with a symmetric cipher whose algorithm and transformation
 * names are decoded into static fields when the class loads. encryptToBase64 and
 * decryptBase64ToBytes wrap crypt with Base64 (NO_WRAP) on the output or input side. crypt builds
 * the key with toKeyBytes and the IV through a reflective IvParameterSpec constructor, and it
 * turns every failure into null. decryptString uses one string as both key and IV and returns an
 * empty string on any failure.
 */
package cn.jiguang.util2;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.codec.ByteStringDecoder;
import cn.jiguang.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    /**
     * The four constants are decoded once at class initialisation and shared by crypt and
     * StringCodec.digestToHex.
     */
    public static final String algorithm = ByteStringDecoder.decode(new byte[]{});
    public static final String transformation = ByteStringDecoder.decode(new byte[]{});
    public static final String digestAlgorithm = ByteStringDecoder.decode(new byte[]{});
    public static final String key = ByteStringDecoder.decode(new byte[]{});

    /**
     * Calls the public constructor that matches argumentTypes, so argumentValues must line up with
     * those types in order.
     */
    private static <T> T newInstance(Class<T> clazz, Object[] argumentValues, Class<?>[] argumentTypes) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return clazz.getConstructor(argumentTypes).newInstance(argumentValues);
    }

    /**
     * The key also serves as the IV. If crypt returns null, building the String throws, and the
     * catch turns that into an empty string.
     */
    public static String decryptString(String encryptedData, String key) {
        try {
            return new String(decryptBase64ToBytes(encryptedData, key, key));
        } catch (Throwable th) {

            Logger2.warn("", XorStringCodec._se_v1("").intern());
            return "";
        }
    }

    public static String encryptToBase64(byte[] data, String key, String iv) {
        return Base64.encodeToString(crypt(data, key, iv, true), Base64.NO_WRAP);
    }

    /**
     * Returns null instead of throwing when the reflective construction fails.
     */
    private static IvParameterSpec createIvSpec(byte[] ivBytes) {
        try {
            return newInstance(IvParameterSpec.class, new Object[]{ivBytes}, new Class[]{byte[].class});
        } catch (Throwable th) {
            return null;
        }
    }

    public static byte[] decryptBase64ToBytes(String encryptedData, String key, String iv) {
        return crypt(Base64.decode(encryptedData, Base64.NO_WRAP), key, iv, false);
    }

    /**
     * Synchronized on the class, so only one thread at a time runs a cipher operation here. A null
     * key, a null iv (which makes getBytes throw) or any cipher error all give null.
     */
    public static synchronized byte[] crypt(byte[] data, String key, String iv, boolean encrypt) {
        if (key == null) {
            return null;
        }
        try {
            byte[] bKey = toKeyBytes(key, XorStringCodec._se_v1("").intern());
            SecretKeySpec keySpec = new SecretKeySpec(bKey, algorithm);
            // The IV string is encoded with a charset from the codec, which may differ from the
            // charset used for the key.
            IvParameterSpec ivSpec = createIvSpec(iv.getBytes(XorStringCodec._se_v1("").intern()));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Throwable th) {
            return null;
        }
    }

    // Encodes both halves of the key separately into a buffer sized by the key's length
    private static byte[] toKeyBytes(String key, String charset) throws UnsupportedEncodingException {
        // For a 16-character single-byte key, the two halves are 8 bytes each and are copied to
        // offsets 0 and 8, which gives the key's plain bytes.
        byte[] newKey = new byte[key.length()];
        byte[] oldKey1 = key.substring(0, key.length() / 2).getBytes(charset);
        byte[] oldKey2 = key.substring(key.length() / 2).getBytes(charset);
        System.arraycopy(oldKey1, 0, newKey, 0, oldKey1.length);
        System.arraycopy(oldKey2, 0, newKey, oldKey1.length, oldKey2.length);
        return newKey;
    }

}
