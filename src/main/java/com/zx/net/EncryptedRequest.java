package com.zx.net;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.module.annotation.Java2C;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EncryptedRequest {
    public static final SecureRandom random = new SecureRandom();

    /** The request body: both values as JSON, AES-GCM sealed with the session key, base64. */
    private static @Java2C.Method2C String a(String first, String second) throws Exception {
        JSONObject json = new JSONObject();
        json.put("first", first);
        json.put("second", second);
        return Base64.encodeToString(Crypto.encryptAesGcm(json.toString().getBytes(StandardCharsets.UTF_8), secretKey.get(), ivBytes.get(), ""), Base64.NO_WRAP);
    }

    /** A new session key and IV; the headers that carry the app key, the time and the key. */
    public static synchronized @Java2C.Method2C String a() throws Exception {
        secretKey.set(new SecretKeySpec(Crypto.randomBytes(random, 16), "AES"));
        ivBytes.set(Crypto.randomBytes(random, 12));
        JSONObject headers = new JSONObject();
        headers.put("X-App-Key", MetaDataReader.getAppKey(Config.appContext));
        headers.put("X-Timestamp", String.valueOf(System.currentTimeMillis()));
        headers.put("X-Session-Key", Base64.encodeToString(secretKey.get().getEncoded(), Base64.NO_WRAP));
        return headers.toString();
    }
    /** Per thread: a request builds its headers, seals its body and opens the answer on one thread. */
    public static final ThreadLocal<SecretKey> secretKey = new ThreadLocal<>();
    public static final ThreadLocal<byte[]> ivBytes = new ThreadLocal<>();

    public static void sendRequest(String first, String second) throws Exception {
        Request.Builder builder = new Request.Builder();
        HashMap<String, String> map = ReportHelper.buildParams(a());
        builder.headers.clear();
        builder.headers.putAll(map);
        Request.Builder request = builder.url(XorStringCodec._se_v1("").intern());
        request.method = XorStringCodec._se_v1("").intern();
        request.body = PayloadBody.fromString(ContentType.parseOrNull(XorStringCodec._se_v1("").intern()), a(first, second));
        request.tag = XorStringCodec._se_v1("").intern();
        HttpClient client = ReportHelper.session;
        new RealCall(client, new Request(builder)).execute();
    }
}
