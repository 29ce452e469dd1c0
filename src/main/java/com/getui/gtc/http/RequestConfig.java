package com.getui.gtc.http;

/** How a probe response is read: type 2 extracts a value with the probe's pattern. */
public final class RequestConfig {
    public int type;
}
