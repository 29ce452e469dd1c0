/*
 * Runs one request through the client's interceptors, either on the calling thread with execute or
 * from a Runnable that logs any IOException. Each run copies the client's interceptor list,
 * appends a CacheGzipInterceptor as the last link and starts an InterceptorChain at index 0. Both
 * paths report completion to the dispatcher's finished method with their running list, whether or
 * not the run succeeded.
 */
package com.zx.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RealCall {
    public final HttpClient client;
    public final Request request;

    public RealCall(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Response execute() throws IOException {
        synchronized (client.dispatcher) {
            // The call is added while holding the dispatcher's monitor, so other code that locks
            // the same object sees a consistent list.
            client.dispatcher.runningSyncCalls.add(this);
        }
        try {
            return getResponse();
        } finally {
            // Because this runs in finally, the call leaves the running list even when getResponse
            // throws.
            client.dispatcher.finished(client.dispatcher.runningSyncCalls, this, false);
        }
    }

    public Response getResponse() throws IOException {
        // The list is copied so that appending the cache and gzip interceptor leaves
        // client.interceptors unchanged.
        List<Interceptor> interceptors = new ArrayList<>(client.interceptors);
        interceptors.add(new CacheGzipInterceptor());
        return new InterceptorChain(interceptors, 0, request, client).proceed(request, null);
    }

    /** A call run on the dispatcher's pool; it leaves the running list when done. */
    public final class AsyncCall implements Runnable {
        @Override
        public void run() {
            try {
                // On this path the response is discarded, and an IOException is only logged.
                getResponse();
            } catch (IOException e) {
                Logger2.error(e);
            } finally {
                client.dispatcher.finished(client.dispatcher.runningAsyncCalls, this, true);
            }
        }
    }
}
