/*
 * Holds one HTTP request's settings; only the URL is fixed at construction, and method, headers
 * and body are set afterwards, with the rest kept at their field defaults.
 */
package cn.jpush.android.http;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

// What HttpRequester sends: address, method, headers, body, timeouts and how to read the answer.
public class HttpRequestConfig {
    private final String url;
    private String method;
    private final Map<String, String> headers = new HashMap<String, String>();
    private byte[] body;
    /**
     * Both timeouts default to 30000 ms; answers and error streams are read by default, caches are
     * off and the answer is not marked encoded.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private boolean useCaches;
    private boolean readResponse = true;
    private boolean responseEncoded;
    private boolean readErrorStream = true;
    private String monitorTag;
    private X509TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;

    public HttpRequestConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Null until setMethod is called.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Setting a name again replaces its value; names are compared exactly, case included, since
     * they sit in a HashMap.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Returns the live map, so changes made through it alter this config.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setBody(String body) {
        // The string is stored as UTF-8 bytes; null clears any body.
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getBody() {
        return body;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isReadResponse() {
        return readResponse;
    }

    public boolean isResponseEncoded() {
        return responseEncoded;
    }

    public boolean isReadErrorStream() {
        return readErrorStream;
    }

    public String getMonitorTag() {
        return monitorTag;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
}
