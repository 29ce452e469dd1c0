/*
 * Mutable description of one HTTP request: URL, method, body bytes, headers, timeouts, a retry
 * flag and an opaque tag. Setters fill these values and getters read them back. Nothing is
 * validated here.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

public final class HttpRequest2 {
    private String url;
    private byte[] body;
    private String method;
    private boolean retryEnabled;
    private Map<String, String> headers;
    private int connectTimeout;
    private int readTimeout;

    @Deprecated
    private X509TrustManager trustManager;
    @Deprecated
    private HostnameVerifier hostnameVerifier;

    private Object tag;

    /**
     * Starts with retry on, both timeouts at -1 and an empty header map. The method and body stay
     * null until they are set.
     */
    public HttpRequest2(String url) {
        this.retryEnabled = true;

        this.url = url;
        this.connectTimeout = -1;
        this.readTimeout = -1;
        this.headers = new HashMap<>();
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final String getUrl() {
        return this.url;
    }

    @Deprecated
    public final X509TrustManager getTrustManager() {
        return this.trustManager;
    }

    @Deprecated
    public final HostnameVerifier getHostnameVerifier() {
        return this.hostnameVerifier;
    }

    public final boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    final Object getTag() {
        return this.tag;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Encodes the text using the charset name returned by the codec. If that call throws, for
     * example on an unsupported charset name, it falls back to the platform default charset. A
     * null argument stores a null body.
     */
    public final void setBody(String body) {
        byte[] bytes = null;
        if (body != null) {
            try {
                bytes = body.getBytes(XorStringCodec.xorTransform("").intern());
            } catch (Throwable th) {
                bytes = body.getBytes();
            }
        }
        this.body = bytes;
    }

    /**
     * The flag is inverted: disableRetry(true) makes isRetryEnabled return false, and
     * disableRetry(false) turns retry back on.
     */
    public final void disableRetry(boolean disabled) {
        this.retryEnabled = !disabled;
    }

    /**
     * Headers are kept in a HashMap, so adding the same name again replaces its earlier value, and
     * names are matched case-sensitively.
     */
    public final void addHeader(String header, String value) {
        this.headers.put(header, value);
    }

    /**
     * A null map is ignored. Entries whose keys are already present overwrite the old values.
     */
    public final void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show up
     * in the request.
     */
    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final byte[] getBody() {
        return this.body;
    }

    /**
     * Returns the live map, so changes made through it alter this request's headers.
     */
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final String getMethod() {
        return this.method;
    }
}
