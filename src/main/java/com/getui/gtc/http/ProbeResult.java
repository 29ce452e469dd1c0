package com.getui.gtc.http;

/** What a network probe found: a code, a message and the extracted value. */
public final class ProbeResult {
    public final int code;
    public final String message;
    public final String value;

    public ProbeResult(int code, String message, String value) {
        this.code = code;
        this.message = message;
        this.value = value;
    }

    @Override
    public String toString() {
        return code + "|" + message + "|" + value;
    }
}
