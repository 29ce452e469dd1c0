package com.getui.gtc.http;

/** Gets a request's result. */
public interface ResponseCallback {
    void onResponse(Object result) throws Throwable;
}
