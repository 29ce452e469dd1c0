package com.zx.net;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.module.annotation.Java2C;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class ResponseFetcher {

    public static final SecureRandom random = new SecureRandom();

    private static native @Java2C.Method2C String a(JSONObject json, String first, String second, String third) throws Exception;

    public static synchronized native @Java2C.Method2C String a();

    public static SecretKey secretKey;
    public static byte[] ivBytes;

    public static String fetchResponse(JSONObject json, String first, String second, String third) throws Throwable {
        Request.Builder builder = new Request.Builder();
        HashMap<String, String> map = ReportHelper.buildParams(a());
        builder.headers.clear();
        builder.headers.putAll(map);
        Request.Builder request = builder.url(XorStringCodec._se_v1("").intern());
        request.method = XorStringCodec._se_v1("").intern();
        request.body = PayloadBody.fromString(ContentType.parseOrNull(XorStringCodec._se_v1("").intern()), a(json, first, second, third));
        request.tag = XorStringCodec._se_v1("").intern();
        HttpClient client = ReportHelper.session;
        Response response = new RealCall(client, new Request(builder)).execute();
        if (200 != response.code) {
            String firstHeader = response.header(XorStringCodec._se_v1("").intern());
            String secondHeader = response.header(XorStringCodec._se_v1("").intern());
            throw new RuntimeException(ErrorFormatter.format(XorStringCodec._se_v1("").intern(), firstHeader, XorStringCodec._se_v1("").intern(), secondHeader));
        }
        JSONObject obj = new JSONObject(response.body.text());
        String data = obj.getString(XorStringCodec._se_v1("").intern());
        byte[] raw = Base64.decode(data, 2);
        String decrypted = Crypto.decryptAesGcm(raw, secretKey, XorStringCodec._se_v1("").intern());
        return new JSONObject(decrypted).getString(XorStringCodec._se_v1("").intern());
    }
}
