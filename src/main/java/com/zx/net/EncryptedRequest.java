package com.zx.net;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.module.annotation.Java2C;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKey;

public class EncryptedRequest {
    public static final SecureRandom random = new SecureRandom();

    private static native @Java2C.Method2C String a(String first, String second) throws Exception;
    public static synchronized native @Java2C.Method2C String a();
    public static SecretKey secretKey;
    public static byte[] ivBytes;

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
