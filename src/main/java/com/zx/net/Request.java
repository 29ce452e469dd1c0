/*
 * An immutable HTTP request built from a mutable Builder, and Builder(Request) copies a request
 * back so it can be edited. The method defaults to GET.
 */
package com.zx.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class Request {
    public final URL url;
    public final String method;
    public final Map<String, String> headers;
    public final PayloadBody body;
    public final Object tag;

    public Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The header map is copied so that later edits to the builder's headers do not reach a
        // request that was already built.
        headers = new HashMap<>(builder.headers);
        body = builder.body;
        tag = builder.tag;
    }

    public static class Builder {
        public URL url;
        public String method = "GET";
        public final Map<String, String> headers = new HashMap<>();
        public PayloadBody body;
        public Object tag;

        public Builder() {
        }

        public Builder(Request request) {
            url = request.url;
            method = request.method;
            headers.putAll(request.headers);
            body = request.body;
            tag = request.tag;
        }

        /** The address is taken relative to Config.serverUrl, the server setting. */
        public Builder url(String spec) throws MalformedURLException {
            // The spec is resolved the standard URL way. For example, base path /api/ with spec
            // v1/id gives /api/v1/id, but base path /api gives /v1/id. A malformed
            // Config.serverUrl throws MalformedURLException.
            url = new URL(new URL(Config.serverUrl), spec);
            return this;
        }
    }
}
