/*
 * Runs HTTP(S) requests through HttpURLConnection and turns every outcome, exceptions included,
 * into an HttpResponse2. request forces a method and hands off to requestChecked. requestChecked
 * returns status -1 for a null request, an empty URL, a disabled push switch or no network;
 * otherwise requestWithRetry calls doRequest up to three times with backoff. doRequest uses an
 * optional Network from the request tag, applies timeouts, headers and TLS settings, writes the
 * body, and reads the headers and a size-capped body through readResponseBody. The tag is cleared
 * after the retry loop.
 */
package cn.jiguang.commons.config;

import android.net.Network;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP请求器工具类
 */
public final class HttpRequester {

    /**
     * Per-thread SecureRandom for TLS context setup, held through a weak reference; doRequest
     * makes a new one when the reference is missing or has been cleared.
     */
    private static final ThreadLocal<WeakReference<SecureRandom>> secureRandomHolder =
        new SecureRandomThreadLocal();

    /**
     * Gets the status code without throwing; -1 stands for no connection or a failed lookup, the
     * same value the other error paths use.
     */
    private static int responseCodeOf(HttpURLConnection conn) {
        if (conn == null) {
            return -1;
        }
        try {
            return conn.getResponseCode();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Overwrites whatever method the caller set with a fixed encoded method, so the caller's
     * request object is changed; a null request gives null, not an error response.
     */
    public static HttpResponse2 request(HttpRequest2 request) {
        if (request == null) return null;
        request.setMethod(XorStringCodec._se_v1("").intern());
        return requestChecked(request);
    }

    /**
     * Builds a marker-prefixed text of the exception class name and its message; a null throwable
     * gives a fixed encoded string, and a null message counts as empty.
     */
    private static String describeThrowable(Throwable t) {
        if (t == null) return XorStringCodec._se_v1("").intern();
        String name = t.getClass().getName();
        String message = t.getMessage();
        if (message == null) {
            message = "";
        }
        String replacement = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        // 消息中的分隔符被替换，避免与前缀格式冲突
        String escaped = message.replace(separator, replacement);
        return XorStringCodec._se_v1("").intern() + name + separator + escaped;
    }

    /**
     * Turns a failure into a status -1 response whose content and raw body both hold
     * describeThrowable's text; if encoding with the named charset throws, both are set empty so
     * the body is never left unset.
     */
    private static void fillErrorResponse(HttpResponse2 response, Throwable t) {
        response.setStatusCode(-1);
        try {
            String msg = describeThrowable(t);
            byte[] msgBytes = msg.getBytes(XorStringCodec._se_v1("").intern());
            response.setRawBody(msgBytes);
            response.setContent(msg);
        } catch (Throwable e) {
            response.setRawBody(new byte[0]);
            response.setContent("");
        }
    }

    /**
     * 判断字符串是否以特定前缀开头
     */
    private static boolean startsWithMarker(String s) {
        return s != null && s.startsWith(XorStringCodec._se_v1("").intern());
    }

    /**
     * Picks the stream by status: a known code below 400 tries the input stream and then the error
     * stream, while -1 or 400 and above tries the error stream first; each lookup swallows its own
     * exception. The cast needs an HttpURLConnection.
     */
    private static byte[] readResponseBody(URLConnection conn, int responseCode, long maxBytes) throws IOException {
        if (conn == null) {
            return new byte[0];
        }
        HttpURLConnection http = (HttpURLConnection) conn;

        InputStream in = null;
        if (responseCode != -1 && responseCode < 400) {
            try {
                in = conn.getInputStream();
            } catch (Throwable ignored) {
            }
            if (in == null) {
                try {
                    in = http.getErrorStream();
                } catch (Throwable ignored) {
                }
            }
        } else {
            try {
                in = http.getErrorStream();
            } catch (Throwable ignored) {
            }
            if (in == null) {
                try {
                    in = conn.getInputStream();
                } catch (Throwable ignored) {
                }
            }
        }

        if (in == null) {
            return new byte[0];
        }

        try {
            if (in != null) {
                // Evaluates to 32 KiB as the starting capacity; the stream still grows beyond it
                // as data arrives.
                int initialCapacity = (int) Math.min(1024 * 1024, 32 * 1024);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(initialCapacity);
                byte[] buffer = new byte[4096];
                int bytesRead;
                long totalBytes = 0;

                // The limit is checked after each read and before the write; with maxBytes
                // 10485760, a read that brings the total to 10485761 throws
                // ResponseTooLargeException, which doRequest turns into a -1 response.
                while ((bytesRead = in.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                    if (totalBytes > maxBytes) {
                        throw new ResponseTooLargeException(totalBytes, maxBytes);
                    }
                    baos.write(buffer, 0, bytesRead);
                }

                return baos.toByteArray();
            }
            return new byte[0];
        } catch (Throwable e) {
            throw e;
        } finally {
            // The stream is closed on success, on the size limit and on read errors alike.
            AppLifeCyclehelper.closeQuietly(in);
        }
    }

    /**
     * 带前置检查（开关、网络状态）的HTTP请求
     *
     * @param request HTTP请求对象
     * @return HttpResponse2 HTTP响应对象
     */
    public static HttpResponse2 requestChecked(HttpRequest2 request) {
        HttpResponse2 response;

        if (request == null) {
            response = new HttpResponse2("");
            response.setStatusCode(-1);
            response.setContent(XorStringCodec._se_v1("").intern());
            return response;
        }
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            response = new HttpResponse2("");
            response.setStatusCode(-1);
            response.setContent(XorStringCodec._se_v1("").intern());
            return response;
        }
        // Each pre-check returns status -1 with its own encoded content and no raw body, so
        // callers see the same shape as a failed request.
        boolean netSwitch = SessionConfig.getInstance().getPushEnabled();
        if (!netSwitch) {
            response = new HttpResponse2(url);
            response.setStatusCode(-1);
            response.setContent(XorStringCodec._se_v1("").intern());
            return response;
        }
        if (!NetworkStateHelper.isNetworkConnected()) {
            response = new HttpResponse2(url);
            response.setStatusCode(-1);
            response.setContent(XorStringCodec._se_v1("").intern());
            return response;
        }

        // Only a request that passes all four checks is sent.
        return requestWithRetry(request);
    }

    /**
     * 带重试机制的HTTP请求
     *
     * @param request HTTP请求对象
     * @return HttpResponse2 HTTP响应对象
     */
    private static HttpResponse2 requestWithRetry(HttpRequest2 request) {
        final int maxAttempts = 3;
        final long maxRetryDelayMs = 30000; // 最大重试延迟30秒
        final String url = request.getUrl();
        final String defaultMethod = XorStringCodec._se_v1("").intern();
        // A null method falls back to the encoded default; isDefaultMethod only chooses the method
        // name shown in the attempt log.
        final String method = request.getMethod() != null ? request.getMethod() : defaultMethod;
        final boolean isDefaultMethod = defaultMethod.equalsIgnoreCase(method);
        final String logTag = XorStringCodec._se_v1("").intern();

        long startTime = System.currentTimeMillis();

        try {
            for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                Logger3.logDebug(logTag, String.format(XorStringCodec._se_v1("").intern(),
                    attempt, maxAttempts, isDefaultMethod ? defaultMethod : XorStringCodec._se_v1("").intern(), url));

                HttpResponse2 response = doRequest(request);

                // 成功场景：直接返回
                if (response != null && response.getStatusCode() == 200) {
                    Logger3.logDebug(logTag, String.format(XorStringCodec._se_v1("").intern(),
                        attempt, System.currentTimeMillis() - startTime));
                    return response;
                }

                // Rules for a non-200 result before the last attempt: a null response retries; 5xx
                // other than 504 retries only after attempt 1; a negative status retries unless
                // the content holds one of four keywords, or a fifth one from attempt 2 on; any
                // other code, such as 404 or a redirect status, is returned at once.
                boolean shouldRetry = false;

                // 最后一次尝试不再重试；否则根据错误类型判断是否重试
                if (attempt < maxAttempts) {
                    if (response == null) {
                        shouldRetry = true;
                    } else {
                        int statusCode = response.getStatusCode();

                        // 服务器错误(5xx)：504 不重试，其余仅在第1次尝试后重试
                        if (statusCode >= 500 && statusCode < 600) {
                            // For example, 503 on attempt 1 gives true and one more try, while 503
                            // on attempt 2 gives false and is returned.
                            shouldRetry = (statusCode != 504) && (attempt < 2);
                        }

                        // 请求异常(状态码<0)：错误信息匹配特定关键字时不重试
                        else if (statusCode < 0) {
                            shouldRetry = true;
                            String errorMsg = response.getContent();
                            if (errorMsg != null) {
                                // The keyword match ignores case because the content is lowered
                                // first.
                                String lowerMsg = errorMsg.toLowerCase();
                                if (lowerMsg.contains(XorStringCodec._se_v1("").intern()) ||
                                    lowerMsg.contains(XorStringCodec._se_v1("").intern()) ||
                                    lowerMsg.contains(XorStringCodec._se_v1("").intern()) ||
                                    lowerMsg.contains(XorStringCodec._se_v1("").intern())) {
                                    shouldRetry = false;
                                }
                                else if (lowerMsg.contains(XorStringCodec._se_v1("").intern()) && attempt > 1) {
                                    shouldRetry = false;
                                }
                            }
                        }
                    }
                }

                // 如果不需要重试，直接返回结果
                if (!shouldRetry) {
                    // On the third attempt shouldRetry stays false, so the third result is handled
                    // here.
                    int statusCode = response.getStatusCode();
                    String errorMsg = response.getContent();

                    // Marker-prefixed content is split into at most three pieces on an encoded
                    // delimiter, and the third piece, after one encoded substitution, is logged in
                    // place of the whole text; with fewer than three pieces the content is logged
                    // unchanged.
                    if (startsWithMarker(errorMsg)) {
                        String[] parts = errorMsg.split(XorStringCodec._se_v1("").intern(), 3);
                        if (parts.length >= 3) {
                            parts = new String[]{parts[1], parts[2].replace(XorStringCodec._se_v1("").intern(),
                                XorStringCodec._se_v1("").intern())};
                        } else {
                            parts = null;
                        }
                        errorMsg = parts != null && parts.length >= 2 ? parts[1] : errorMsg;
                    }

                    Logger3.logWarnQuiet(logTag, String.format(XorStringCodec._se_v1("").intern(),
                        attempt,
                        statusCode,
                        errorMsg));
                    return response;
                }

                // 执行重试延迟（使用指数退避）
                if (attempt < maxAttempts) {
                    // 指数退避：第1次等待1秒，第2次等待2秒
                    long baseDelay = Math.min((long) (1000 * Math.pow(2, attempt - 1)), maxRetryDelayMs);
                    // 添加随机抖动(±5%)
                    long jitter = (long) (baseDelay * 0.1 * (Math.random() - 0.5));
                    // Jitter of 0.1 × (random − 0.5) lies within ±5%, so attempt 1 sleeps about
                    // 950–1050 ms and attempt 2 about 1900–2100 ms; with three attempts neither
                    // the 30 s cap nor the 100 ms floor comes into play.
                    long delay = Math.max(baseDelay + jitter, 100); // 最小延迟100ms

                    String content = response.getContent();
                    String errorDetail = content != null
                        ? XorStringCodec._se_v1("").intern() + content : "";

                    Logger3.logDebug(logTag, String.format(XorStringCodec._se_v1("").intern(),
                        delay,
                        errorDetail));

                    try {
                        // An interrupt cuts the wait short, sets the interrupt flag again and goes
                        // on to the next attempt instead of stopping.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // 理论上不会执行到这里，但为了保险
            Logger3.logWarnQuiet(logTag,
                String.format(XorStringCodec._se_v1("").intern(),
                    System.currentTimeMillis() - startTime));
            HttpResponse2 errorResp = new HttpResponse2(url);
            errorResp.setStatusCode(-1);
            errorResp.setContent(XorStringCodec._se_v1("").intern());
            return errorResp;
        } finally {
            // 确保请求完成后清除tag，释放Network引用
            request.setTag(null);
        }
    }

    /**
     * Performs one attempt and returns rather than throws: any exception becomes a response, and
     * the connection is disconnected in every case.
     */
    private static HttpResponse2 doRequest(HttpRequest2 request) {
        final int maxBodyBytes = 10 * 1024 * 1024;
        final String CHARSET_NAME = XorStringCodec._se_v1("").intern();
        final String LOG_TAG = XorStringCodec._se_v1("").intern();

        String url = request.getUrl();
        String method = request.getMethod() != null ? request.getMethod() : XorStringCodec._se_v1("").intern();
        byte[] requestBody = request.getBody();
        Map<String, String> headers = request.getHeaders();

        HttpURLConnection conn = null;
        OutputStream out = null;
        int responseCode = -1;

        try {
            // A set tag must be an android Network, and the connection then goes through that
            // network, otherwise through the default route; a tag of another type throws
            // ClassCastException, which ends as a -1 response.
            Network network = (Network) request.getTag();
            URL u = new URL(url);
            conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());

            // 基础配置
            conn.setRequestMethod(method);
            // Only negative timeouts fall back to 30 s; zero is passed through, which
            // HttpURLConnection treats as no timeout.
            int connectTimeout = request.getConnectTimeout() >= 0 ? request.getConnectTimeout() : 30_000;
            int readTimeout = request.getReadTimeout() >= 0 ? request.getReadTimeout() : 30_000;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // Redirect following is tied to the request's isRetryEnabled flag.
            conn.setInstanceFollowRedirects(request.isRetryEnabled());

            // 设置请求头
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with a null key or a null value are skipped instead of failing the
                    // request.
                    if (key == null || value == null) {
                        continue;
                    }
                    conn.setRequestProperty(key, value);
                }
            }

            // 配置SSL/TLS
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                X509TrustManager trustManager = request.getTrustManager();
                HostnameVerifier hostnameVerifier = request.getHostnameVerifier();

                try {
                    // A custom trust manager gets a new SSLContext for each request, using an
                    // encoded protocol name; without one, the connection keeps its default socket
                    // factory.
                    if (trustManager != null) {
                        SSLContext sslContext = SSLContext.getInstance(XorStringCodec._se_v1("").intern());
                        TrustManager[] tms = new TrustManager[]{trustManager};

                        @SuppressWarnings("unchecked")
                        WeakReference<SecureRandom> randomRef = (WeakReference<SecureRandom>) secureRandomHolder.get();
                        SecureRandom random = randomRef != null ? randomRef.get() : null;
                        if (random == null) {
                            random = new SecureRandom();
                            secureRandomHolder.set(new WeakReference<>(random));
                        }

                        sslContext.init(null, tms, random);
                        SSLSocketFactory factory = sslContext.getSocketFactory();
                        https.setSSLSocketFactory(factory);
                    }

                    if (hostnameVerifier != null) {
                        https.setHostnameVerifier(hostnameVerifier);
                    } else {
                        // Without a verifier from the caller, a HostnameMatchVerifier built from
                        // the connection's URL host is installed.
                        https.setHostnameVerifier(new HostnameMatchVerifier(https.getURL().getHost()));
                    }
                } catch (Throwable t) {
                    // Errors in TLS setup are only logged; the request goes on with whatever
                    // settings were already applied.
                    Logger3.logWarnQuiet(LOG_TAG, XorStringCodec._se_v1("").intern() + t.getMessage());
                }
            }
            // 写入请求体
            if (requestBody != null && requestBody.length > 0) {
                // Output is enabled only for a non-empty body, so a null or empty body sends
                // nothing.
                conn.setDoOutput(true);
                try {
                    out = conn.getOutputStream();
                    out.write(requestBody);
                    out.flush();
                } finally {
                    AppLifeCyclehelper.closeQuietly(out);
                }
            }

            // 获取响应
            responseCode = conn.getResponseCode();
            HttpResponse2 response = new HttpResponse2(url);
            response.setStatusCode(responseCode);

            Map<String, List<String>> headerMap = conn.getHeaderFields();
            if (headerMap != null) {
                for (Map.Entry<String, List<String>> headerEntry : headerMap.entrySet()) {
                    String name = headerEntry.getKey();
                    // The null-keyed entry that HttpURLConnection uses for the status line is
                    // skipped; a header with several values is joined into one value with an
                    // encoded separator.
                    if (name != null) {
                        List<String> values = headerEntry.getValue();
                        String joinedValue;
                        if (values == null || values.isEmpty()) {
                            joinedValue = "";
                        } else if (values.size() == 1) {
                            joinedValue = values.get(0);
                        } else {
                            StringBuilder sb = new StringBuilder(values.size() * 25);
                            for (int i = 0; i < values.size(); i++) {
                                if (i > 0) {
                                    sb.append(XorStringCodec._se_v1("").intern());
                                }
                                sb.append(values.get(i));
                            }
                            joinedValue = sb.toString();
                        }

                        response.putHeader(name, joinedValue);
                    }
                }
            }

            // A body over 10 MiB throws out of this call into the catch below.
            byte[] rawBody = readResponseBody(conn, responseCode, maxBodyBytes);
            if (rawBody == null) {
                rawBody = new byte[0];
            }
            response.setRawBody(rawBody);

            // An empty body gives empty content; otherwise the bytes are decoded with the encoded
            // charset name.
            String content = (rawBody.length > 0) ? new String(rawBody, CHARSET_NAME) : "";
            response.setContent(content);

            return response;

        } catch (Throwable t) {
            Logger3.logWarnQuiet(LOG_TAG, XorStringCodec._se_v1("").intern() + t.getMessage());

            HttpResponse2 errorResponse = new HttpResponse2(url);

            // 未取得响应码时再尝试从连接读取
            if (responseCode == -1) {
                responseCode = responseCodeOf(conn);
            }

            if (t instanceof ResponseTooLargeException) {
                // 响应体过大属于特定错误，直接填充错误响应
                fillErrorResponse(errorResponse, t);
                return errorResponse;
            } else {
                // For other failures, for example an exception after the status was read, a
                // non-empty body still readable from the connection is kept with the known status
                // code, which may still be -1.
                try {
                    if (conn != null) {
                        byte[] errorBody = readResponseBody(conn, responseCode, maxBodyBytes);

                        if (errorBody != null && errorBody.length > 0) {
                            errorResponse.setStatusCode(responseCode);
                            errorResponse.setRawBody(errorBody);
                            errorResponse.setContent(new String(errorBody, CHARSET_NAME));
                            return errorResponse;
                        }
                    }
                } catch (Throwable readError) {
                    // 读取错误流也失败
                }

                // 其他异常
                fillErrorResponse(errorResponse, t);
            }

            return errorResponse;
        } finally {
            // 释放 HttpURLConnection 资源
            if (conn != null) {
                try {
                    // Disconnect failures are ignored so they cannot replace the response being
                    // returned.
                    conn.disconnect();
                } catch (Throwable ignored) {

                }
            }
        }
    }
}
