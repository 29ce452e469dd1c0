package com.huawei.hms.framework.network.grs.connection;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.ssl.GrsSslConfig;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Create a https connection
 *
 */
public class GrsHttpsConnector {
    /**
     * Connect initialize
     *
     * @param url         http or https url
     * @param context     The context of android os
     * @param serviceName Value passed on when building the user agent.
     * @return the https connection, or null if the url is empty or not https
     */
    public static HttpsURLConnection openConnection(String url, Context context, String serviceName) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        URL serverUrl = new URL(url);
        URLConnection urlConnection = serverUrl.openConnection();
        String tag = XorStringCodec.xorTransform("").intern();
        if (!(urlConnection instanceof HttpsURLConnection)) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
        HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
        // Set ssl config
        try {
            connection.setSSLSocketFactory(GrsSslConfig.createSslSocketFactory(context));
            connection.setHostnameVerifier(GrsSslConfig.createHostnameVerifier());
        } catch (IllegalArgumentException ex) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern());
        }
        // Set the timeout period
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);

        String ua = com.huawei.hms.framework.network.grs.h.UserAgentUtils.getUserAgent(context, XorStringCodec.xorTransform("").intern(), serviceName);
        Logger.d(tag, XorStringCodec.xorTransform("").intern() + ua);
        connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), ua);
        return connection;
    }

}
