package cn.jiguang.cache3;

// Outcome of an HTTP report: a result code and the body (or the error text).
public class LocateResult {
    private final int code;
    private final String message;

    public LocateResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseBody() {
        return message;
    }
}
