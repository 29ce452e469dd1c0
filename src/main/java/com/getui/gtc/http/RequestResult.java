package com.getui.gtc.http;

import java.util.List;
import java.util.Map;

/** The outcome of a request handed to its {@link ResponseCallback}. */
public final class RequestResult {
    public int requestType;
    public int code;
    public RequestConfig config;
    public Map<String, List<String>> headers;
    public String body;
}
