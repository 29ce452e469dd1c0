package com.getui.gtc.base.http;

import java.io.IOException;

/** Observes, changes or short-circuits a request and its response. */
public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
