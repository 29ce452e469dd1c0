/*
 * Shared HTTP client whose interceptors log each request through the Logger2 logger and refuse to
 * send it when the device reports no network.
 */
package com.getui.gtc.config;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.GtHttpClient;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.LoggerInterceptor;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.util.NetworkUtil;
import com.getui.gtc.logupload.Logger2;

import java.io.IOException;

public final class ApiClient {

    /**
     * Built once at class load, with the logging interceptor added before the network check.
     */
    public static GtHttpClient httpClient = new GtHttpClient.Builder()
            .addInterceptor(new LoggerInterceptor(Logger2.Holder.getInstance().logger))
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Failing here means no connection is attempted while offline, and an
                    // IllegalStateException leaves intercept rather than an IOException.
                    if (!NetworkUtil.isNetWorkAvailable(GtcProvider.context())) {
                        throw new IllegalStateException(XorStringCodec._se_v1("").intern());
                    }
                    return chain.proceed(chain.request());
                }
            }).build();
}
