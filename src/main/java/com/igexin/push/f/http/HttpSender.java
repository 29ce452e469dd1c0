/*
 * Builds one shared GtHttpClient in a static initializer, with a logging interceptor and an
 * interceptor that refuses requests when the device reports no network. post wraps the bytes in a
 * request body, attaches a GtRASCryptoInterceptor to the request, and enqueues it, so the callback
 * receives the result asynchronously. Errors raised while building or enqueuing are logged rather
 * than thrown.
 */
package com.igexin.push.f.http;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.Call;
import com.getui.gtc.base.http.GtHttpClient;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.LoggerInterceptor;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.http.crypt.GtRASCryptoInterceptor;
import com.getui.gtc.base.util.NetworkUtil;
import com.igexin.log.core.PushLogger;

import java.io.IOException;

public class HttpSender {
    private static String emptyToken = "";
    public static GtHttpClient client;

    static {
        GtHttpClient.Builder builder = new GtHttpClient.Builder();
        builder.addInterceptor(new LoggerInterceptor(PushLogger.getInstance().logger));
        builder.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                // Fail fast when the device has no network.
                if (GtcProvider.context() != null && !NetworkUtil.isNetWorkAvailable(GtcProvider.context())) {
                    // IllegalStateException is unchecked, so it can leave intercept despite its
                    // IOException signature; a null context skips the check and lets the request
                    // through.
                    throw new IllegalStateException(XorStringCodec._se_v1("").intern());
                } else {
                    return chain.proceed(chain.request());
                }
            }
        });
        client = builder.build();
    }

    public HttpSender() {
    }

    /**
     * If building or enqueuing the request throws, the callback is never invoked, because the
     * failure is only logged.
     */
    private static void post(String url, byte[] data, Call.Callback callback) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse(XorStringCodec._se_v1("").intern()), data);
            Request request = (new Request.Builder()).url(url).method(XorStringCodec._se_v1("").intern()).cryptInterceptor(new GtRASCryptoInterceptor(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern())).body(body).build();
            client.newCall(request).enqueue(callback);
        } catch (Throwable e) {
            PushLogger.logException(e);
        }

    }
}
