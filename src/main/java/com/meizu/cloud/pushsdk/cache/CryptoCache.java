/*
 * Keeps one symmetric key per install in private shared preferences, wraps it with a server public
 * key, and encrypts caller data with the raw key. init builds the single instance once from a
 * Context, and getInstance fails until that has happened. The constructor first reloads stored
 * values through loadLocalKeys. With no stored key it generates and wraps a new one, fetching the
 * public key over HTTP when none is stored yet. With a key but no wrapped form it only re-wraps.
 * Afterwards encrypt uses aesKey, and getEncodedCipher hands out the Base64 wrapped key.
 */
package com.meizu.cloud.pushsdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Singleton that keeps a symmetric key, wrapped with a server public key,
 * in shared preferences and encrypts data with it.
 */

public class CryptoCache {

    /**
     * prefs holds the Base64 symmetric key, its Base64 wrapped form and the raw value; serverPrefs
     * is read only for the Base64 public key, which only fetchRemoteKey writes.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences serverPrefs;
    private static CryptoCache instance;
    private static final Object instanceLock = new Object();
    /**
     * aesKey is the raw key and encodedAesKey its Base64 text as bytes; encryptedAesKey is aesKey
     * wrapped with publicKey and encodedCipher its Base64; all stay null until loaded or
     * generated.
     */
    private byte[] aesKey;
    private byte[] encodedCipher;
    private byte[] prefValue;
    private PublicKey publicKey;
    private long lastUpdate = 0;
    private byte[] encryptedAesKey;
    private byte[] encodedAesKey;


    /**
     * The order of branches decides whether an existing key is reused: a stored key is never
     * regenerated, only re-wrapped if its wrapped form is missing.
     */
    private CryptoCache(Context context) {
        prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
        serverPrefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
        int update = Integer.parseInt(prefs.getString(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()));
        loadLocalKeys();
        if (aesKey == null || aesKey.length == 0) {
            publicKey = loadPublicKey(context);
            if (publicKey != null)
                initKeys();
            else {
                // Clears every prefs entry before the fetch; if the fetch stores no usable public
                // key, initKeys is skipped, aesKey stays null and encrypt returns null for the
                // life of this instance.
                prefs.edit().clear().apply();
                try {
                    fetchRemoteKey();
                    publicKey = loadPublicKey(context);
                    if (publicKey != null)
                        initKeys();
                } catch (IOException e) {
                    // Network failures are only printed, so construction still completes and init
                    // still sets the instance.
                    e.printStackTrace();
                }

            }
        } else if (encryptedAesKey == null || encryptedAesKey.length == 0) {
            publicKey = loadPublicKey(context);
            if (publicKey != null)
                encryptAesKey();

        }

    }

    /**
     * Reads the static field once into a local and throws IllegalStateException when init has not
     * run.
     */
    public static CryptoCache getInstance() {
        CryptoCache localInstance = instance;
        if (localInstance == null)
            throw new IllegalStateException(XorStringCodec._se_v1("").intern());
        return localInstance;
    }

    /**
     * Copies the stream one byte at a time and decodes it with the platform default charset; an
     * IOException yields null, which fetchRemoteKey treats like an empty body.
     */
    private String readStream(InputStream responseStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int chr;
            while ((chr = responseStream.read()) != -1) {
                out.write(chr);
            }
            return out.toString();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }

        }
    }


    /**
     * Double-checked creation: only the first call builds the instance, and later calls ignore
     * their Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CryptoCache(context);
                }
            }
        }
    }

    /**
     * Expects the stored string to be Base64 without line wraps of an X.509 encoded public key; an
     * empty entry or a rejected algorithm or key spec gives null, which callers treat as no key.
     */
    private PublicKey loadPublicKey(Context context) {
        logDebug(XorStringCodec._se_v1("").intern());
        String keyString = serverPrefs.getString(XorStringCodec._se_v1("").intern(), "");
        if (!TextUtils.isEmpty(keyString)) {
            try {
                byte[] encodedRemoteServerKey = Base64.decode(keyString, Base64.NO_WRAP);
                KeyFactory keyFactory = KeyFactory.getInstance(XorStringCodec._se_v1("").intern());
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedRemoteServerKey);
                return keyFactory.generatePublic(pubKeySpec);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    private void logDebug(String debug) {
        DebugLogger.d(XorStringCodec._se_v1("").intern(), debug);
    }


    private void logError(String error) {
        DebugLogger.e(XorStringCodec._se_v1("").intern(), error);
    }

    /**
     * Only stores a key string when the JSON body parses and its integer field equals 200; apply
     * updates the in-memory preferences at once, so the loadPublicKey call right after this sees
     * the new value.
     */
    private void fetchRemoteKey() throws IOException {
        String logError = XorStringCodec._se_v1("").intern();

        String responseBodyInfo = XorStringCodec._se_v1("").intern();
        String responseCode = XorStringCodec._se_v1("").intern();

        URL url;
        try {
            url = new URL(XorStringCodec._se_v1("").intern());
        } catch (MalformedURLException e) {
            // An invalid URL ends the fetch silently with serverPrefs unchanged.
            return;
        }
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        try {
            urlConnection.setRequestMethod(XorStringCodec._se_v1("").intern());
        } catch (ProtocolException e) {
            // If setting the method fails, the connection keeps its default GET method.
            e.printStackTrace();
        }
        urlConnection.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        InputStream in = null;
        try {
            // getInputStream throws IOException for error statuses, which reaches the constructor;
            // the finally block still disconnects.
            int code = urlConnection.getResponseCode();
            logDebug(responseCode + code);
            in = urlConnection.getInputStream();
            if (in != null) {
                String response = readStream(in);
                logDebug(responseBodyInfo + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int keyCode = jsonObject.getInt(XorStringCodec._se_v1("").intern());
                        // This compares a field inside the JSON body, not the HTTP status logged
                        // above.
                        if (keyCode == 200) {
                            String keyString = jsonObject.getString(XorStringCodec._se_v1("").intern());
                            SharedPreferences.Editor editor = serverPrefs.edit();
                            editor.putString(XorStringCodec._se_v1("").intern(), keyString);
                            editor.apply();

                        }
                    } catch (Exception e) {
                        // Any parse error or missing field is only logged, and nothing is stored.
                        logError(logError + e.getMessage());
                    }

                }
            }
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
            urlConnection.disconnect();
        }

    }


    /**
     * Each of the three entries is optional: the raw value is kept as text bytes, while the
     * wrapped key and the key are Base64 decoded; empty entries leave the fields null for the
     * constructor's checks.
     */
    private void loadLocalKeys() {
        logDebug(XorStringCodec._se_v1("").intern());
        String debug;
        String aesToString = prefs.getString(XorStringCodec._se_v1("").intern(), "");
        debug = XorStringCodec._se_v1("").intern();
        logDebug(debug + aesToString);
        if (!TextUtils.isEmpty(aesToString))
            prefValue = aesToString.getBytes();
        String cipherString = prefs.getString(XorStringCodec._se_v1("").intern(), "");
        debug = XorStringCodec._se_v1("").intern();
        logDebug(debug + cipherString);
        if (!TextUtils.isEmpty(cipherString)) {
            encodedCipher = cipherString.getBytes();
            encryptedAesKey = Base64.decode(encodedCipher, Base64.NO_WRAP);
        }
        String key = prefs.getString(XorStringCodec._se_v1("").intern(), "");
        debug = XorStringCodec._se_v1("").intern();
        // the symmetric key itself is kept out of the log
        logDebug(debug);
        if (!TextUtils.isEmpty(key)) {
            encodedAesKey = key.getBytes();
            aesKey = Base64.decode(encodedAesKey, Base64.NO_WRAP);
            debug = XorStringCodec._se_v1("").intern();
            logDebug(debug);
        }
    }

    private void initKeys() {
        // Generation must come first because encryptAesKey wraps whatever aesKey holds.
        generateAesKey();
        encryptAesKey();
    }

    /**
     * A 128-bit key is 16 bytes, which Base64 encodes to 24 characters; it is stored before
     * wrapping, so if wrapping fails the next construction takes the re-wrap branch.
     */
    private void generateAesKey() {
        String logError = XorStringCodec._se_v1("").intern();
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(XorStringCodec._se_v1("").intern());
            keyGen.init(128);
            aesKey = keyGen.generateKey().getEncoded();
            encodedAesKey = Base64.encode(aesKey, Base64.NO_WRAP);
            logDebug(logError);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(XorStringCodec._se_v1("").intern(), new String(encodedAesKey));
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs publicKey and aesKey already set; on any caught exception the fields and prefs keep
     * their earlier values because the assignments come after doFinal.
     */
    private void encryptAesKey() {
        String logError = XorStringCodec._se_v1("").intern();
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(XorStringCodec._se_v1("").intern());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedAesKey = cipher.doFinal(aesKey);
            encodedCipher = Base64.encode(encryptedAesKey, Base64.NO_WRAP);
            logDebug(logError.concat(new String(encodedCipher)));
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(XorStringCodec._se_v1("").intern(), new String(encodedCipher));
            edit.apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the string's default-charset bytes back as text, replacing any raw value loaded at
     * start-up.
     */
    public void saveRawValue(String value) {
        prefValue = value.getBytes();
        SharedPreferences.Editor edit = prefs.edit();
        String rawValue = new String(prefValue);
        edit.putString(XorStringCodec._se_v1("").intern(), rawValue);
        edit.apply();

    }


    /**
     * Returns ciphertext only, or null when there is no key, the input is null or empty, or any
     * cipher step throws; callers pair it with getEncodedCipher so the receiver can unwrap the
     * key.
     */
    public byte[] encrypt(byte[] value) {
        String logError = XorStringCodec._se_v1("").intern();
        if (aesKey == null || aesKey.length == 0) {
            logError(XorStringCodec._se_v1("").intern());
            return null;
        }
        if (value == null || value.length == 0) {
            logError(XorStringCodec._se_v1("").intern());
            return null;
        }
        // the plain body is kept out of the log
        logDebug(XorStringCodec._se_v1("").intern());
        logDebug(XorStringCodec._se_v1("").intern());
        Cipher cipher;
        byte[] resultValue = null;
        try {
            cipher = Cipher.getInstance(XorStringCodec._se_v1("").intern());
            SecretKeySpec secretKey = new SecretKeySpec(aesKey, XorStringCodec._se_v1("").intern());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(aesKey));
            resultValue = cipher.doFinal(value);
            // Logs the Base64 ciphertext rather than the plaintext.
            logDebug(logError.concat(new String(Base64.encode(resultValue, Base64.NO_WRAP))));
            logDebug(XorStringCodec._se_v1("").intern());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Returns the internal array itself, which is null until a wrapped key has been loaded or
     * produced.
     */
    public byte[] getEncodedCipher() {
        return encodedCipher;
    }


    /**
     * Holds whatever loadLocalKeys or saveRawValue last set, or null if neither found a value.
     */
    public byte[] getPrefValue() {
        return prefValue;
    }


}
