/*
 * Holds the dispatcher, the interceptor list and the timeouts in milliseconds (10 s each) that
 * InterceptorChain applies when sending.
 */
package com.zx.net;

import java.util.ArrayList;
import java.util.List;

public class HttpClient {
    public final Dispatcher dispatcher = new Dispatcher();
    public final List<Interceptor> interceptors = new ArrayList<>();
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
}
