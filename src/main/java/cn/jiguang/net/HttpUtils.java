/*
 * Sends an HttpRequest with HttpURLConnection and returns an HttpResponse holding the status code
 * and the body decoded as UTF-8. httpPost and httpGet both go through send. send applies the
 * request's trust manager for HTTPS, its timeouts, caching and headers; it writes the body only
 * for POST and then reads the success or error stream as the request's flags allow. Any exception
 * becomes code -1 with the exception text as the body, so callers get a response instead of a
 * throw.
 */
package cn.jiguang.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

// Sends an HttpRequest over HttpURLConnection (HTTPS with the request's trust manager, if any).
public class HttpUtils {
    public static HttpResponse httpPost(Context context, HttpRequest request) {
        return send(request, "POST");
    }

    public static HttpResponse httpGet(Context context, HttpRequest request) {
        return send(request, "GET");
    }

    private static HttpResponse send(HttpRequest request, String method) {
        HttpResponse response = new HttpResponse(request.getUrl());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Without a trust manager, or for plain HTTP, the connection keeps the platform's
            // default socket factory.
            if (conn instanceof HttpsURLConnection && request.getSslTrustManager() != null) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{request.getSslTrustManager()}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            conn.setRequestMethod(method);
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setUseCaches(request.isUseCaches());
            conn.setDoInput(true);
            for (Map.Entry<String, String> e : request.getRequestProperties().entrySet()) {
                // blanked header names can't be sent
                if (!TextUtils.isEmpty(e.getKey()) && e.getValue() != null) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // getParas never returns null, so the write below is safe even when no body was set.
            byte[] body = request.getParas();
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }
            int code = conn.getResponseCode();
            response.setResponseCode(code);
            InputStream in = null;
            // For example, a 404 without needErrorInput leaves in null and the body null; codes
            // below 400 read the normal stream unless haveRspData is false.
            if (code >= 400) {
                if (request.isNeedErrorInput()) in = conn.getErrorStream();
            } else if (request.isHaveRspData()) {
                in = conn.getInputStream();
            }
            if (in != null) {
                // The gzip check uses the Content-Encoding header, so a compressed body without
                // that header would be decoded as raw bytes.
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) in = new GZIPInputStream(in);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                in.close();
                response.setResponseBody(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            // This overwrites any code already set; a failure while reading a 200 body, for
            // example, ends as -1 with the exception text.
            response.setResponseCode(-1);
            response.setResponseBody(String.valueOf(e));
        } finally {
            // Runs on every path, so the connection is released even after a failure.
            if (conn != null) conn.disconnect();
        }
        return response;
    }
}
