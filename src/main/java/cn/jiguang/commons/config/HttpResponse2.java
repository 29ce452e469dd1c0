/*
 * Holds the result of an HTTP call: status code, text content, raw body bytes and response
 * headers. Setters fill these values and getters read them back.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;

public final class HttpResponse2 {
    private int statusCode;
    private String url;
    private String content;
    private byte[] rawBody;

    private Map<String, String> headers;

    /**
     * The status starts at -1, outside the range of HTTP status codes, until setStatusCode is
     * called. In this constructor the url stays null.
     */
    public HttpResponse2() {
        this.statusCode = -1;
        this.headers = new HashMap<>();
    }

    public HttpResponse2(String url) {
        this.statusCode = -1;

        this.url = url;
        this.headers = new HashMap<>();
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Both constructors create the map and it is never replaced, so the null check does not skip
     * anything here. A repeated key overwrites the earlier value.
     */
    public final void putHeader(String key, String value) {
        Map<String, String> map = this.headers;

        if (map != null) {
            map.put(key, value);
        }
    }

    /**
     * Stores the given array without copying it.
     */
    public final void setRawBody(byte[] rawBody) {
        this.rawBody = rawBody;
    }

    public final byte[] getRawBody() {
        return this.rawBody;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public final String toString() {
        // The text includes only the content and the status code, not the url, headers or body.
        return XorStringCodec.xorTransform("").intern() + this.content + XorStringCodec.xorTransform("").intern() + this.statusCode + '}';
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }
}
