/*
 * Holds one request's tag, URL and parameter map, and records its HTTP status and error code, both
 * of which stay -1 until they are set.
 */
package cn.jpush.android.http;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;

public class RequestConfig {

    private String tag;
    private String url;
    //下面三个参数暂时没有用，可以根据需求进行设置
    private int retries;
    private boolean finished;
    private boolean aborted;
    private Map<String, Object> params;

    /**
     * Both codes start at -1, which is what getStatusCode and toString report until setStatusCode
     * is called.
     */
    private int statusCode = -1;
    private int errorCode = -1;

    /**
     * This constructor leaves tag null and only creates the parameter map; the tagged one also
     * zeroes the unused flags.
     */
    public RequestConfig() {
        this.params = new HashMap<String, Object>();
    }

    public RequestConfig(String strTag) {
        this.tag = strTag;
        retries = 0;
        finished = false;
        aborted = false;
        this.params = new HashMap<String, Object>();
    }

    /**
     * 设置请求的 URL
     */
    public void setUrl(String strUrl) {
        this.url = strUrl;
    }

    /**
     * 获取请求的 URL
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * 设置请求的参数
     */
    public void putParam(String key, String value) {
        if (null != this.params) {
            // The map is typed for Object but only String values are put here; a repeated key
            // replaces the earlier value.
            params.put(key, value);
        }
    }

    /**
     * 设置错误码
     */
    public void setErrorCode(int code) {
        errorCode = code;
    }

    /**
     * 设置http请求的状态码
     */
    public void setStatusCode(int code) {
        statusCode = code;
    }

    /**
     * 获取状态码
     */
    public int getStatusCode() {
        return statusCode;
    }


    @Override
    public String toString() {
        // Only the URL and the status code are printed; the tag, parameters and error code are
        // left out.
        return new StringBuilder(XorStringCodec._se_v1("").intern()).append(url).append(XorStringCodec._se_v1("").intern()).append(statusCode).append('}').toString();
    }
}
