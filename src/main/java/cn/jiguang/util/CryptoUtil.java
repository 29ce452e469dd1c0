/*
 * Provides AES encryption and decryption of bytes and strings with Base64 text forms, RSA
 * public-key encryption with parsed keys cached by their Base64 text, and an Envelope type that
 * pairs a salt with a truncated digest for authentication. AES and RSA calls get their Cipher from
 * a per-thread cache keyed by transformation name, and re-initialize it on every call. aesProcess,
 * aesProcessWithKey and rsaEncryptWithKey are static synchronized, so they run one at a time
 * across threads. Envelope.buildEnvelope picks among three builders; builder failures for modes 2
 * and 3 switch that mode off in static flags that are persisted to SharedPreferences and read back
 * once per process.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.control3.Logger2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Decoded once at class initialization; keyAlgorithm and cipherTransform drive
     * aesProcessWithKey, and rsaTransform is the transformation Envelope's mode 3 passes to
     * rsaEncryptBytes.
     */
    public static final String digestAlgorithm = StringDecoder.decode(new byte[0]);
    public static final String randomAlgorithm = StringDecoder.decode(new byte[0]);
    public static final String encodingCharset = StringDecoder.decode(new byte[0]);
    public static final String keyAlgorithm = StringDecoder.decode(new byte[0]);
    public static final String cipherTransform = StringDecoder.decode(new byte[0]);
    public static final String rsaTransform = StringDecoder.decode(new byte[0]);
    /**
     * Each thread gets its own map from transformation name to Cipher, created empty on its first
     * get, because one Cipher instance must not be used by two threads at once.
     */
    private static final ThreadLocal<Map<String, Cipher>> cipherCache = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return this.createCache();
        }

        protected Map<String, Cipher> createCache() {
            return new HashMap();
        }
    };
    /**
     * Shared across threads and keyed by the exact Base64 key text; entries are only added, never
     * removed.
     */
    private static final Map<String, RSAPublicKey> rsaKeyCache = new ConcurrentHashMap();

    public static int nextRandomId() {
        // The mask keeps the low 24 bits, so the result is always in 0 to 16777215; even
        // Integer.MIN_VALUE, which Math.abs leaves negative, masks to 0, and abs(-1) gives 1.
        SecureRandom random = new SecureRandom();
        return Math.abs(random.nextInt()) & 16777215;
    }

    private static <T> T newInstance2(Class<T> clazz, Object[] args, Class[] argsType) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // getConstructor finds only public constructors matching argsType exactly; lookup and
        // construction exceptions propagate to the caller.
        Constructor constructor = clazz.getConstructor(argsType);
        return (T)constructor.newInstance(args);
    }

    // Multiplier and modulus depend on the last decimal digit of the value.
    public static String encodeNumber(long value) {
        long convertedValue;
        // Negative values give a remainder of 0 or below, so they all take the default branch.
        // Example: 23 ends in 3, giving 23*3 + 23%73 = 69 + 23 = 92; large values wrap as long
        // arithmetic does.
        switch((int)(value % 10L)) {
            case 1:
                convertedValue = value * 5L + value % 88L;
                break;
            case 2:
                convertedValue = value * 23L + value % 15L;
                break;
            case 3:
                convertedValue = value * 3L + value % 73L;
                break;
            case 4:
                convertedValue = value * 13L + value % 96L;
                break;
            case 5:
                convertedValue = value * 17L + value % 49L;
                break;
            case 6:
                convertedValue = value * 7L + value % 68L;
                break;
            case 7:
                convertedValue = value * 31L + value % 39L;
                break;
            case 8:
                convertedValue = value * 29L + value % 41L;
                break;
            case 9:
                convertedValue = value * 37L + value % 91L;
                break;
            default:
                convertedValue = value * 8L + value % 74L;
        }

        // The derived number is appended to a fixed prefix, and the hex text
        // HashUtils.digestCharsToHex makes of that string is the result.
        return HashUtils.digestCharsToHex(new StringBuilder(XorStringCodec._se_v1("").intern()).append(convertedValue).toString());
    }

    /**
     * The key string doubles as the IV; content is encoded with the platform default charset, and
     * any failure is logged and yields the empty string instead of an exception.
     */
    public static String encryptString(String content, String key) {
        try {
            return encryptToBase64(content.getBytes(), key, key);
        } catch (Exception exception) {
            Logger2.warn("", XorStringCodec._se_v1("").intern());
            return "";
        }
    }

    public static String encryptToBase64(byte[] content, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] content_2 = aesProcess(content, key, iv, true);
        // Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
        return Base64.encodeToString(content_2, 2);
    }

    /**
     * On a cache miss the new Cipher is stored for this thread; if creation fails the error is
     * logged and null returned, so callers call Cipher.getInstance again to have the real
     * exception thrown.
     */
    private static Cipher getCipher(String transform) {
        Map localCache = (Map)cipherCache.get();
        Cipher c = null;
        if(localCache != null) {
            c = (Cipher)localCache.get(transform);
        }

        if(c == null) {
            try {
                c = Cipher.getInstance(transform);
                localCache.put(transform, c);
            } catch (Exception exception) {
                Logger2.warn(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(exception.getMessage()).toString());
            }
        }

        return c;
    }

    /**
     * Construction goes through newInstance2; any failure yields null, which is then passed on to
     * Cipher.init.
     */
    private static IvParameterSpec createIv(byte[] bytes) {
        try {
            Object[] args = new Object[]{bytes};
            Class[] argsType = new Class[]{byte[].class};
            return (IvParameterSpec)newInstance2(IvParameterSpec.class, args, argsType);
        } catch (Exception exception) {
            return null;
        }
    }

    public static byte[] decryptFromBase64(String base64text, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Decoding uses NO_WRAP to match encryptToBase64.
        byte[] content = Base64.decode(base64text, 2);
        return aesProcess(content, key, iv, false);
    }

    /**
     * Synchronized on the class; the cached Cipher is initialized afresh, so state left from
     * earlier calls on this thread does not carry over.
     */
    private static synchronized byte[] rsaEncryptWithKey(String source, RSAPublicKey key, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = getCipher(algorithm);
        if(cipher == null) {
            cipher = Cipher.getInstance(algorithm);
        }

        // 1 is Cipher.ENCRYPT_MODE; the source is encoded with the platform default charset.
        cipher.init(1, key);
        return cipher.doFinal(source.getBytes());
    }

    /**
     * A null key returns null rather than throwing; otherwise the key text becomes raw key bytes
     * through halvesToBytes with a fixed charset.
     */
    public static synchronized byte[] aesProcess(byte[] content, String key, String iv, boolean encrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(key == null) {
            return null;
        } else {
            byte[] keyBytes = halvesToBytes(key, XorStringCodec._se_v1("").intern());
            return aesProcessWithKey(content, keyBytes, iv, encrypt);
        }
    }

    /**
     * The IV string is encoded with a fixed charset; keyBytes length must suit keyAlgorithm or
     * init throws InvalidKeyException.
     */
    public static synchronized byte[] aesProcessWithKey(byte[] content, byte[] keyBytes, String iv, boolean encrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, keyAlgorithm);
        byte[] ivBytes = iv.getBytes(XorStringCodec._se_v1("").intern());
        IvParameterSpec ivParams = createIv(ivBytes);
        Cipher cipher = getCipher(cipherTransform);
        if(cipher == null) {
            cipher = Cipher.getInstance(cipherTransform);
        }

        // 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE; init runs every call, so the shared cached
        // Cipher always starts fresh for this key and IV.
        cipher.init(encrypt?1:2, keySpec, ivParams);
        return cipher.doFinal(content);
    }

    /**
     * Mirror of encryptString: the key is also the IV, plaintext bytes are decoded with the
     * default charset, and any failure gives the empty string.
     */
    public static String decryptString(String content, String key) {
        try {
            byte[] decrypted = decryptFromBase64(content, key, key);
            return new String(decrypted);
        } catch (Exception exception) {
            Logger2.warn("", XorStringCodec._se_v1("").intern());
            return "";
        }
    }

    /**
     * The RSA output is Base64-encoded without line breaks, then turned into a String with a fixed
     * charset.
     */
    public static String rsaEncryptToBase64(String source, String publicKey, String algorithm) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey key = parsePublicKey(publicKey);
        byte[] content = rsaEncryptWithKey(source, key, algorithm);
        byte[] base64Content = Base64.encode(content, 2);
        return new String(base64Content, XorStringCodec._se_v1("").intern());
    }

    /**
     * On a cache miss the Base64 text is decoded as an X.509 SubjectPublicKeyInfo and turned into
     * a key by KeyFactory. Any failure returns null and caches nothing, so a bad key is parsed
     * again on every call.
     */
    private static RSAPublicKey parsePublicKey(String publicKey) {
        RSAPublicKey pubKey = (RSAPublicKey)rsaKeyCache.get(publicKey);
        if(pubKey == null) {
            try {
                byte[] keyBytes = Base64.decode(publicKey, 2);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance(XorStringCodec._se_v1("").intern());
                pubKey = (RSAPublicKey)keyFactory.generatePublic(keySpec);
                rsaKeyCache.put(publicKey, pubKey);
            } catch (Throwable throwable) {
                return null;
            }
        }

        return pubKey;
    }

    // Encodes both halves of the string separately into one buffer of the string's length.
    private static byte[] halvesToBytes(String value, String encoding) throws UnsupportedEncodingException {
        // The buffer is sized by character count, so it fits only when each half encodes to no
        // more bytes than it has characters; otherwise arraycopy throws IndexOutOfBoundsException.
        // With an odd length the second half is longer: "abcde" gives "ab" then "cde".
        byte[] result = new byte[value.length()];
        byte[] firstHalf = value.substring(0, value.length() / 2).getBytes(encoding);
        byte[] secondHalf = value.substring(value.length() / 2).getBytes(encoding);
        System.arraycopy(firstHalf, 0, result, 0, firstHalf.length);
        System.arraycopy(secondHalf, 0, result, firstHalf.length, secondHalf.length);
        return result;
    }

    /**
     * Same as rsaEncryptToBase64 but returns the raw cipher bytes.
     */
    public static byte[] rsaEncryptBytes(String source, String publicKey, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey key = parsePublicKey(publicKey);
        return rsaEncryptWithKey(source, key, algorithm);
    }

    /**
     * Holds one authentication value: mode (1, 2 or 3), a salt string, iv bytes and a payload
     * digest. Instances are filled only by the static builders and read through getters. The
     * static flags are shared process-wide: serverEnabled gates mode 2 and localEnabled gates mode
     * 3.
     */
    public static class Envelope {
        private int mode;
        private String salt;
        private byte[] iv;
        private byte[] payload;
        /**
         * Set only after the flags were read from preferences; until then loadFlags retries.
         */
        private static volatile boolean flagsLoaded = false;


        private static boolean serverEnabled = true;
        private static boolean localEnabled = true;

        /**
         * A null context gives null, so loadFlags and saveFlags then do nothing; the application
         * context and private mode 0 are used.
         */
        private static SharedPreferences getPreferences(Context context) {
            if(context == null) {
                return null;
            } else {
                Context appContext = context.getApplicationContext();
                return appContext.getSharedPreferences(XorStringCodec._se_v1("").intern(), 0);
            }
        }

        /**
         * Mode 3: a 16-byte random value becomes a 32-char hex key, the digest of key + authInfo +
         * timestamp goes in payload, the plain key in salt and the RSA-encrypted key in iv.
         */
        private static CryptoUtil.Envelope createSealed(Context context, String authInfo, String timestamp, String publicKeyString) {
            if(publicKeyString == null) {
                return null;
            } else {
                try {
                    // A disabled mode returns null so buildEnvelope falls through to mode 1.
                    if(!localEnabled) {
                        return null;
                    } else {
                        String randomKey = HashUtils.toHexString(RandomUtil.randomBytes(16));
                        byte[] digest = hexDigest(HashUtils.digestStringBytes(randomKey + authInfo + timestamp));
                        CryptoUtil.Envelope envelope = new CryptoUtil.Envelope();
                        byte[] encryptedKey = CryptoUtil.rsaEncryptBytes(randomKey, publicKeyString, CryptoUtil.rsaTransform);
                        envelope.payload = digest;
                        envelope.salt = randomKey;
                        envelope.iv = encryptedKey;
                        envelope.mode = 3;
                        return envelope;
                    }
                } catch (Throwable throwable) {
                    // Any failure, including an unparsable public key, switches mode 3 off and
                    // persists that before returning null.
                    localEnabled = false;
                    saveFlags(context);
                    Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), throwable);
                    return null;
                }
            }
        }

        // Tries mode 2, then mode 3, and falls back to mode 1.
        public static CryptoUtil.Envelope buildEnvelope(Context context, String key, String payloadLength, String serverTimeKey, String fallbackPublicKey, boolean allowComplexEncryption) {
            String TAG = XorStringCodec._se_v1("").intern();

            try {
                // Replaced with "" because string concatenation in the builders would otherwise
                // insert the text "null".
                if(payloadLength == null) {
                    payloadLength = "";
                }

                // Flags must be loaded before any builder checks them.
                loadFlags(context);
                if(!allowComplexEncryption) {
                    return createPlain(key, payloadLength);
                } else {
                    CryptoUtil.Envelope envelope;
                    // Mode 2 is tried only when ReportManager.isEnabled(); a null result from it
                    // falls through to mode 3.
                    if(ReportManager.isEnabled()) {
                        envelope = createRegistered(context, key, payloadLength, serverTimeKey);
                        if(envelope != null) {
                            return envelope;
                        }
                    } else {
                        Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
                    }

                    envelope = createSealed(context, key, payloadLength, fallbackPublicKey);
                    if(envelope != null) {
                        return envelope;
                    } else {
                        envelope = createPlain(key, payloadLength);
                        return envelope;
                    }
                }
            } catch (Throwable throwable) {
                // Any throwable yields null, so callers must handle a missing envelope.
                Logger2.error(TAG, XorStringCodec._se_v1("").intern(), throwable);
                return null;
            }
        }

        /**
         * Mode 1 needs no outside key: iv is just the random hex key's bytes in the default
         * charset, and null is returned on failure.
         */
        private static CryptoUtil.Envelope createPlain(String authInfo, String timestamp) {
            try {
                String randomKey = HashUtils.toHexString(RandomUtil.randomBytes(16));
                byte[] digest = hexDigest(HashUtils.digestStringBytes(randomKey + authInfo + timestamp));
                CryptoUtil.Envelope envelope = new CryptoUtil.Envelope();
                envelope.mode = 1;
                envelope.salt = randomKey;
                envelope.payload = digest;
                envelope.iv = randomKey.getBytes();
                return envelope;
            } catch (Throwable throwable) {
                Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), throwable);
                return null;
            }
        }

        /**
         * Only modes 2 and 3 change a flag; any other mode leaves both as they are but still
         * writes them to preferences.
         */
        public static void disableMode(Context context, int mode) {
            if(mode == 2) {
                serverEnabled = false;
            } else if(mode == 3) {
                localEnabled = false;
            }

            saveFlags(context);
        }

        /**
         * Lowercase hex of the digest, cut to its first 32 chars; the digest must be at least 16
         * bytes or substring throws. A 20-byte digest gives 40 chars, trimmed to 32.
         */
        private static byte[] hexDigest(byte[] data) {
            String hex = HashUtils.toHexString(data);
            return hex.toLowerCase().substring(0, 32).getBytes();
        }

        /**
         * Mode 2: the exchange's shared secret followed by the authInfo + timestamp bytes is
         * digested and trimmed into payload; salt holds our public key in Base64 and iv its
         * encoded bytes.
         */
        private static CryptoUtil.Envelope createRegistered(Context context, String authInfo, String timestamp, String serverTimeKey) {
            String TAG = XorStringCodec._se_v1("").intern();
            if(serverTimeKey == null) {
                return null;
            } else {
                try {
                    if(!serverEnabled) {
                        return null;
                    } else {
                        EcdhHelper.KeyExchangeResult exchange = EcdhHelper.exchangeKeys(serverTimeKey);
                        // A null exchange returns null without switching the mode off; only a
                        // thrown error does that.
                        if(exchange == null) {
                            Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
                            return null;
                        } else {
                            byte[] sharedSecret = exchange.sharedSecret;
                            byte[] authTimeBytes = (authInfo + timestamp).getBytes();
                            byte[] combined = new byte[sharedSecret.length + authTimeBytes.length];
                            System.arraycopy(sharedSecret, 0, combined, 0, sharedSecret.length);
                            System.arraycopy(authTimeBytes, 0, combined, sharedSecret.length, authTimeBytes.length);
                            byte[] digest = hexDigest(HashUtils.digestBytes(combined));
                            CryptoUtil.Envelope envelope = new CryptoUtil.Envelope();
                            envelope.mode = 2;
                            envelope.salt = exchange.publicKeyBase64;
                            envelope.payload = digest;
                            envelope.iv = exchange.publicKeyEncoded;
                            return envelope;
                        }
                    }
                } catch (Throwable throwable) {
                    serverEnabled = false;
                    saveFlags(context);
                    Logger2.error(TAG, XorStringCodec._se_v1("").intern(), throwable);
                    return null;
                }
            }
        }

        /**
         * Both flags default to true when absent.
         */
        private static void loadFlags(Context context) {
            if(!flagsLoaded) {
                SharedPreferences pe = getPreferences(context);
                if(pe != null) {
                    serverEnabled = pe.getBoolean(XorStringCodec._se_v1("").intern(), true);
                    localEnabled = pe.getBoolean(XorStringCodec._se_v1("").intern(), true);
                    // Set only when preferences were available, so a call with a null context
                    // leaves the next call to try again.
                    flagsLoaded = true;
                }
            }
        }

        private static void saveFlags(Context context) {
            SharedPreferences sp = getPreferences(context);
            if(sp != null) {
                // Both flags are written together, and apply() commits them in the background.
                sp.edit().putBoolean(XorStringCodec._se_v1("").intern(), serverEnabled).putBoolean(XorStringCodec._se_v1("").intern(), localEnabled).apply();
            }

        }

        public byte[] getIv() {
            return this.iv;
        }

        public byte[] getPayload() {
            return this.payload;
        }

        public String getSalt() {
            return this.salt;
        }

        public int getMode() {
            return this.mode;
        }

        @Override
        public String toString() {
            // Lists mode, iv and payload as byte arrays, then salt, between fixed labels.
            return (new StringBuilder(XorStringCodec._se_v1("").intern())).append(this.mode).append(XorStringCodec._se_v1("").intern()).append(Arrays.toString(this.iv)).append(XorStringCodec._se_v1("").intern()).append(Arrays.toString(this.payload)).append(XorStringCodec._se_v1("").intern()).append(this.salt).append(XorStringCodec._se_v1("").intern()).toString();
        }
    }
}
