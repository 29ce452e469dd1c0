/*
 * Holds a finished exchange: the request that produced it, the status code and message,
 * first-value headers and an in-memory body. newBuilder copies it so an interceptor can swap in a
 * different body, as the crypt interceptor does with decrypted bytes.
 */
package com.getui.gtc.base.http;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Response implements Closeable {
    private final Request request;
    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final ResponseBody body;

    Response(Builder b) {
        this.request = b.request;
        this.code = b.code;
        this.message = b.message;
        // Copied so the builder can be reused without changing this response.
        this.headers = new LinkedHashMap<>(b.headers);
        this.body = b.body;
    }

    public Request request() {
        return request;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        // Only codes 200 to 299 count as success, so a 304 or a 404 gives false.
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    public String header(String name) {
        // A linear scan with a case-insensitive match; asking for "content-type" finds a header
        // stored as "Content-Type".
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public ResponseBody body() {
        return body;
    }

    /** The body's bytes, or null when there is no body. */
    public byte[] getBody() {
        // Returns the body's own array, not a copy.
        return body != null ? body.bytes() : null;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void close() {
        // Passes the close on to the body, which holds only an array and has nothing to release.
        if (body != null) {
            body.close();
        }
    }

    public static class Builder {
        Request request;
        /**
         * The value -1 marks a code that was never set.
         */
        int code = -1;
        String message;
        Map<String, String> headers = new LinkedHashMap<>();
        ResponseBody body;

        public Builder() {
        }

        Builder(Response r) {
            request = r.request;
            code = r.code;
            message = r.message;
            headers = new LinkedHashMap<>(r.headers);
            // The body object is shared, but setting a new body on the builder leaves the source
            // response unchanged.
            body = r.body;
        }

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
