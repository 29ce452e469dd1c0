/*
 * Sends requests over HttpURLConnection through a chain of interceptors. proceed puts the client's
 * interceptors first and then the request's own crypt interceptor, if it has one. RealChain walks
 * that list, each link passing the request on to the next index, until the end is reached and send
 * performs the network exchange. send reads the whole response body into memory and disconnects
 * before returning. Each client owns one cached thread pool, which Call.enqueue uses.
 */
package com.getui.gtc.base.http;

import android.text.TextUtils;

import com.getui.gtc.base.util.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An HTTP client on HttpURLConnection: the interceptors, then the request's crypt interceptor, then the network. */
public final class GtHttpClient {
    private final List<Interceptor> interceptors;
    private final int connectTimeout;
    private final int readTimeout;
    private final ExecutorService executor;

    GtHttpClient(Builder b) {
        // Copied so that later changes to the builder do not affect a client already built.
        this.interceptors = new ArrayList<>(b.interceptors);
        this.connectTimeout = b.connectTimeout;
        this.readTimeout = b.readTimeout;
        // A cached pool creates threads as enqueued calls need them and reuses idle ones.
        this.executor = Executors.newCachedThreadPool();
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    ExecutorService executor() {
        return executor;
    }

    Response proceed(Request request) throws IOException {
        // A fresh list per call keeps one request's crypt interceptor out of the shared list and
        // out of other calls.
        List<Interceptor> chain = new ArrayList<>(interceptors);
        if (request.cryptInterceptor() != null) {
            // Added last, so the client's own interceptors, such as logging, see the plaintext
            // request and the decrypted response.
            chain.add(request.cryptInterceptor());
        }
        return new RealChain(chain, 0, request).proceed(request);
    }

    private final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> chain;
        private final int index;
        private final Request request;

        RealChain(List<Interceptor> chain, int index, Request request) {
            this.chain = chain;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            // Each link runs the interceptor at its index with a chain pointing one step further
            // on; with two interceptors, index 0 runs the first, index 1 the second, and index 2
            // sends. An interceptor that never calls proceed stops the request from being sent.
            if (index < chain.size()) {
                return chain.get(index).intercept(new RealChain(chain, index + 1, request));
            }
            return send(request);
        }
    }

    private Response send(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // A blank method leaves HttpURLConnection at its default of GET, which it changes to
            // POST once output is enabled for a body.
            if (!TextUtils.isEmpty(request.method())) {
                conn.setRequestMethod(request.method());
            }
            for (Map.Entry<String, String> h : request.headers().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            RequestBody body = request.body();
            if (body != null) {
                conn.setDoOutput(true);
                // The body's content type replaces any Content-Type header already set on the
                // request.
                if (body.contentType() != null) {
                    conn.setRequestProperty("Content-Type", body.contentType().toString());
                }
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                    out.flush();
                } finally {
                    IOUtils.safeClose(out);
                }
            }
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null; in either
            // case the result is a byte array, empty when there is no stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = new byte[0];
            if (in != null) {
                try {
                    bytes = IOUtils.readFully(in);
                } finally {
                    IOUtils.safeClose(in);
                }
            }
            Response.Builder rb = new Response.Builder().request(request).code(code).message(conn.getResponseMessage());
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                // The status line comes with a null key and is skipped, and only the first value
                // of a repeated header is kept.
                if (h.getKey() != null && h.getValue() != null && !h.getValue().isEmpty()) {
                    rb.header(h.getKey(), h.getValue().get(0));
                }
            }
            String type = conn.getContentType();
            // MediaType.parse gives null for a missing or blank Content-Type.
            return rb.body(ResponseBody.create(MediaType.parse(type), bytes)).build();
        } finally {
            // The body is already in memory, so disconnecting loses nothing the Response needs.
            conn.disconnect();
        }
    }

    public static class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();
        /**
         * Timeouts are in milliseconds and default to 15 seconds; HttpURLConnection reads zero as
         * no limit.
         */
        int connectTimeout = 15000;
        int readTimeout = 15000;

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder connectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public GtHttpClient build() {
            return new GtHttpClient(this);
        }
    }
}
