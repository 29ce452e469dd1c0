/*
 * Walks a list of interceptors by index. Each proceed either passes a new chain, one index further
 * on, to the current interceptor, or, past the last one, sends the request itself over
 * HttpURLConnection and builds the Response. Timeouts come from the client, and method, headers
 * and body come from the request.
 */
package com.zx.net;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class InterceptorChain implements Interceptor.Chain {
    public final List<Interceptor> interceptors;
    public final int index;
    public final Request request;
    public final HttpClient client;

    public InterceptorChain(List<Interceptor> interceptors, int index, Request request, HttpClient client) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.client = client;
    }

    /** Hands the request to the next interceptor; after the last one it is sent over the connection. */
    public Response proceed(Request request, HttpURLConnection connection) throws IOException {
        if (index < interceptors.size()) {
            // The connection argument is not handed on; the interceptor gets only the new chain.
            return interceptors.get(index).intercept(new InterceptorChain(interceptors, index + 1, request, client));
        }
        // When no connection is given, one is opened from the request URL.
        if (connection == null) {
            connection = (HttpURLConnection) request.url.openConnection();
        }
        connection.setConnectTimeout(client.connectTimeout);
        connection.setReadTimeout(client.readTimeout);
        connection.setRequestMethod(request.method);
        for (Map.Entry<String, String> e : request.headers.entrySet()) {
            // Headers with a null or empty key are skipped.
            if (!TextUtils.isEmpty(e.getKey())) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        // The finally block closes the output stream even when writeTo throws.
        if (request.body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                request.body.writeTo(out);
            } finally {
                out.close();
            }
        }
        Response.Builder builder = new Response.Builder();
        builder.request = request;
        builder.code = connection.getResponseCode();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            // Only the first value of each response header is kept; the status line, whose key is
            // null, is skipped.
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                builder.headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        // Codes of 400 and up read the error stream. A null stream is replaced by an empty one
        // below, so the body never wraps null.
        InputStream in = builder.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String type = connection.getContentType();
        // A missing content type gives a null ContentType, and getContentLengthLong returns -1
        // when the length is unknown.
        builder.body = ResponseBody.create(type == null ? null : ContentType.parseOrNull(type),
                connection.getContentLengthLong(), in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in);
        return builder.build();
    }
}
