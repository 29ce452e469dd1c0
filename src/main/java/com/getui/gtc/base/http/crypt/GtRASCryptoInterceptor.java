/*
 * Encrypts each outgoing request and decrypts its reply with a hybrid scheme set up per request.
 * For each call it parses the server's RSA public key and makes a fresh AES-128 key and a random
 * 16-byte IV. It sends the RSA-encrypted key, the IV and the key id as headers, and replaces any
 * body with its AES-CBC cipher text. The same key and IV are kept in locals across chain.proceed
 * and used to decrypt a successful, non-empty response body.
 */
package com.getui.gtc.base.http.crypt;

import android.util.Base64;

import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.http.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * RSA/AES request crypto: the body goes out AES-encrypted under a fresh session key, which travels
 * RSA-wrapped with the server's public key (base64 X.509) beside the key's id; a successful
 * response body comes back encrypted under the same session key and IV.
 */
public class GtRASCryptoInterceptor implements Interceptor {
    public static final String HEADER_KEY_ID = "X-Key-Id";
    public static final String HEADER_KEY = "X-Crypt-Key";
    public static final String HEADER_IV = "X-Crypt-IV";
    private static final String AES = "AES/CBC/PKCS5Padding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private final String publicKey;
    private final String keyId;

    /**
     * publicKey is the base64 X.509 text that is parsed on each request, and keyId may be null.
     */
    public GtRASCryptoInterceptor(String publicKey, String keyId) {
        this.publicKey = publicKey;
        this.keyId = keyId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        SecretKey key;
        IvParameterSpec iv;
        // Works on a copy, so the caller's Request keeps its plaintext body and headers.
        Request.Builder rb = request.newBuilder();
        try {
            // The key is parsed on every call, so a malformed key fails each request rather than
            // the constructor.
            PublicKey pk = CryptTools.parsePublicKey("RSA", publicKey);
            key = CryptTools.generateKey("AES", 128);
            byte[] ivBytes = new byte[16];
            new SecureRandom().nextBytes(ivBytes);
            iv = new IvParameterSpec(ivBytes);
            // A null key id is sent as an empty header value; only the AES key is RSA-encrypted,
            // while the IV is sent as plain base64.
            rb.header(HEADER_KEY_ID, keyId == null ? "" : keyId)
                    .header(HEADER_KEY, Base64.encodeToString(CryptTools.encrypt(RSA, pk, key.getEncoded()), Base64.NO_WRAP))
                    .header(HEADER_IV, Base64.encodeToString(ivBytes, Base64.NO_WRAP));
            RequestBody body = request.body();
            if (body != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                body.writeTo(out);
                // The body's type becomes application/octet-stream because it now carries cipher
                // text; a 20-byte body becomes 32 bytes after padding.
                rb.body(RequestBody.create(MediaType.parse("application/octet-stream"),
                        CryptTools.encrypt(AES, key, iv, out.toByteArray())));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // Crypto and runtime failures become IOException, the only checked exception intercept
            // may throw, so Call and LoggerInterceptor treat them as request failures.
            throw new IOException("request encryption failed", e);
        }
        Response response = chain.proceed(rb.build());
        byte[] bytes = response.getBody();
        // Error statuses and empty bodies are passed on without decryption, exactly as the server
        // sent them.
        if (!response.isSuccessful() || bytes == null || bytes.length == 0) {
            return response;
        }
        try {
            byte[] plain = CryptTools.decrypt(AES, key, iv, bytes);
            // The decrypted body keeps the original response's content type.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), plain)).build();
        } catch (GeneralSecurityException e) {
            // A body that does not decrypt under this request's key and IV fails the whole call.
            throw new IOException("response decryption failed", e);
        }
    }
}
