/*
 * Collects everything HttpUtils needs to send one request: the URL, an optional body, headers in
 * insertion order, timeouts, and flags for reading the answer. The body is kept as bytes: the
 * String setter encodes it as UTF-8, and getParas hides a missing body behind an empty array.
 * haveRspData and needErrorInput decide which stream HttpUtils reads, and a trust manager, when
 * set, applies to HTTPS URLs. toJson gives a short summary of the request without the body bytes.
 */
package cn.jiguang.net;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

// An HTTP request of the core: URL, body, headers and connection options (sent by HttpUtils).
public class HttpRequest {
    private final String url;
    /**
     * Null means no body; getParas turns that into an empty array so POST writes zero bytes.
     */
    private byte[] paras;
    private final Map<String, String> properties = new LinkedHashMap<>();
    /**
     * Both timeouts are in milliseconds, 30 s by default, and HttpUtils passes them straight to
     * the connection.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private boolean doOutPut;
    private boolean doInPut = true;
    private boolean useCaches;
    /**
     * When false, HttpUtils reads no body for status codes below 400, and the response body stays
     * null.
     */
    private boolean haveRspData = true;
    private boolean rspDatazip;
    /**
     * Only for codes of 400 and above: when true, HttpUtils reads the error stream into the
     * response body.
     */
    private boolean needErrorInput;
    private boolean needRetryIfHttpsFailed;
    /**
     * Used only when the URL opens an HTTPS connection; HttpUtils then builds a TLS context around
     * it.
     */
    private X509TrustManager sslTrustManager;
    private String type = "";

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(byte[] body) {
        this.paras = body;
    }

    /**
     * A null string clears the body rather than storing an empty array.
     */
    public void setBody(String body) {
        this.paras = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getParas() {
        return paras == null ? new byte[0] : paras;
    }

    /**
     * Null keys are dropped, and a repeated key replaces its value in place; null values are
     * stored, but HttpUtils skips them when sending.
     */
    public void setRequestProperty(String key, String value) {
        if (key != null) properties.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it reach the request.
     */
    public Map<String, String> getRequestProperties() {
        return properties;
    }

    public void setConnectTimeout(int t) {
        connectTimeout = t;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int t) {
        readTimeout = t;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setDoOutPut(boolean b) {
        doOutPut = b;
    }

    public boolean isDoOutPut() {
        return doOutPut;
    }

    public void setDoInPut(boolean b) {
        doInPut = b;
    }

    public boolean isDoInPut() {
        return doInPut;
    }

    public void setUseCaches(boolean b) {
        useCaches = b;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setHaveRspData(boolean b) {
        haveRspData = b;
    }

    public boolean isHaveRspData() {
        return haveRspData;
    }

    public void setRspDatazip(boolean b) {
        rspDatazip = b;
    }

    public boolean isRspDatazip() {
        return rspDatazip;
    }

    public void setNeedErrorInput(boolean b) {
        needErrorInput = b;
    }

    public boolean isNeedErrorInput() {
        return needErrorInput;
    }

    public void setNeedRetryIfHttpsFailed(boolean b) {
        needRetryIfHttpsFailed = b;
    }

    public boolean isNeedRetryIfHttpsFailed() {
        return needRetryIfHttpsFailed;
    }

    public void setSslTrustManager(X509TrustManager tm) {
        sslTrustManager = tm;
    }

    public X509TrustManager getSslTrustManager() {
        return sslTrustManager;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Records only the URL, type and body length, so the body bytes never appear in the JSON; if a
     * put fails, the fields added so far are kept.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("type", type);
            json.put("length", getParas().length);
        } catch (Throwable ignored) {
        }
        return json;
    }
}
