/*
 * Fetches a remote config asynchronously, decrypts the response body with a key taken from
 * keyBase64 and hands the resulting JSON string to the callback. A failure re-runs fetchConfig
 * after a growing pause. The retry counter is static, so every fetch in progress shares it, and
 * any successful response resets it.
 */
package com.getui.gtc.config;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Call;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.logupload.Logger2;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class RemoteConfigLoader {

    /**
     * Retries made since the last successful response; onFailure stops at 3.
     */
    private static int retryCount;

    public static void fetchConfig(final String url, final String keyBase64, final StringCallback callback) {
        Request request = new Request.Builder().url(url).method(XorStringCodec._se_v1("").intern()).logFlags(1)
                .tag(XorStringCodec._se_v1("").intern()).build();
        ApiClient.httpClient.newCall(request).enqueue(new Call.Callback() {
            @Override
            public void onFailure(Call call, Exception e) {
                Logger2.error(XorStringCodec._se_v1("").intern() + call.request().url());
                Logger2.error(e);
                // At most three retries, with pauses of 5 s, 10 s and 15 s. After the third
                // failure nothing more happens and the callback is never called.
                if (retryCount < 3) {
                    retryCount++;
                    try {
                        // The pause runs on the thread that delivered the failure, before the
                        // request is enqueued again.
                        Thread.sleep(retryCount * 5000);
                    } catch (InterruptedException ignored) {
                    }
                    fetchConfig(url, keyBase64, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                retryCount = 0;
                byte[] bytes = response.getBody();
                try {
                    // The same key bytes supply the secret key and, through a digest, the IV, so
                    // caller and server share only keyBase64.
                    byte[] key = Base64.decode(keyBase64, Base64.NO_WRAP);
                    SecretKey k = CryptTools.wrapperKey(XorStringCodec._se_v1("").intern(), key);
                    IvParameterSpec iv = new IvParameterSpec(CryptTools.digest(XorStringCodec._se_v1("").intern(), key));
                    byte[] data = CryptTools.decrypt(XorStringCodec._se_v1("").intern(), k, iv, bytes);
                    String json = new String(data);
                    Logger2.info(XorStringCodec._se_v1("").intern() + call.request().url()
                            + XorStringCodec._se_v1("").intern() + json);
                    // The callback may be null; a decode or decrypt error is caught below and only
                    // logged, so the callback is then not called.
                    if (callback != null) {
                        callback.onResult(json);
                    }
                } catch (Throwable e) {
                    Logger2.error(e);
                }
            }
        });
    }

    public interface StringCallback {

        void onResult(String json);
    }

}
