/*
 * Holds the URL, status code and body text of one exchange. HttpUtils fills it in, and a code of
 * -1, the initial value, marks no answer or a failure.
 */
package cn.jiguang.net;

// The status code and body of an HTTP exchange.
public class HttpResponse {
    private final String url;
    private int responseCode = -1;
    private String responseBody;

    public HttpResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Reads the same field as getResponseCode.
     */
    public int getStatusCode() {
        return responseCode;
    }

    public void setResponseCode(int code) {
        this.responseCode = code;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String body) {
        this.responseBody = body;
    }
}
