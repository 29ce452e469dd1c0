/*
 * Describes one HTTP call: url, method, headers, an optional body, a caller tag, logging flags and
 * an optional crypt interceptor for this request only. Builder collects these values and build
 * checks the url. newBuilder copies a request so an interceptor can derive a changed one and leave
 * the original as it is.
 */
package com.getui.gtc.base.http;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final RequestBody body;
    private final Object tag;
    private final int logFlags;
    private final Interceptor cryptInterceptor;

    Request(Builder b) {
        this.url = b.url;
        this.method = b.method;
        // Copied so later builder changes do not reach this request, and the LinkedHashMap keeps
        // headers in the order they were set.
        this.headers = new LinkedHashMap<>(b.headers);
        this.body = b.body;
        this.tag = b.tag;
        this.logFlags = b.logFlags;
        this.cryptInterceptor = b.cryptInterceptor;
    }

    public String url() {
        return url;
    }

    /** The method set by the caller; when blank, the connection picks GET, or POST for a body. */
    public String method() {
        return method;
    }

    /**
     * Lookup is exact and case-sensitive, unlike Response.header.
     */
    public String header(String name) {
        return headers.get(name);
    }

    /**
     * Returns the live map, the same one send iterates to set connection properties.
     */
    public Map<String, String> headers() {
        return headers;
    }

    public RequestBody body() {
        return body;
    }

    public Object tag() {
        return tag;
    }

    public int logFlags() {
        return logFlags;
    }

    public Interceptor cryptInterceptor() {
        return cryptInterceptor;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + ", tag=" + tag + '}';
    }

    public static class Builder {
        String url;
        /**
         * GET by default; setting it to null or empty leaves the choice to the connection.
         */
        String method = "GET";
        Map<String, String> headers = new LinkedHashMap<>();
        RequestBody body;
        Object tag;
        int logFlags;
        Interceptor cryptInterceptor;

        public Builder() {
        }

        Builder(Request r) {
            url = r.url;
            method = r.method;
            // The header map is copied, but the body, tag and interceptor objects are shared with
            // the source request.
            headers = new LinkedHashMap<>(r.headers);
            body = r.body;
            tag = r.tag;
            logFlags = r.logFlags;
            cryptInterceptor = r.cryptInterceptor;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder header(String name, String value) {
            // Setting the same name again replaces the earlier value, so each name holds one
            // value.
            headers.put(name, value);
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Bit 1: leave the bodies out of the request log. */
        public Builder logFlags(int flags) {
            this.logFlags = flags;
            return this;
        }

        /** Encrypts the body on the way out and decrypts the response on the way back. */
        public Builder cryptInterceptor(Interceptor interceptor) {
            this.cryptInterceptor = interceptor;
            return this;
        }

        public Request build() {
            // url is the only required field, and it is not parsed until the request is sent.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
