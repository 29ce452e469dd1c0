package com.meizu.cloud.pushsdk.network.error;

// Why a request failed: the response code (or -1 without one), a message and the response body.
public class ErrorDetail {
    private final int code;
    private final String message;
    private final String detail;

    public ErrorDetail(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }
}
