/*
 * Binds one request to its client. execute runs it on the caller's thread through the client's
 * interceptor chain, and enqueue does the same on the client's thread pool and reports the result
 * through Callback.
 */
package com.getui.gtc.base.http;

import java.io.IOException;

/** One request, run now ({@link #execute}) or on the client's threads ({@link #enqueue}). */
public final class Call {
    private final GtHttpClient client;
    private final Request request;

    Call(GtHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public Response execute() throws IOException {
        return client.proceed(request);
    }

    /**
     * The callback runs on a pool thread, not on the caller's thread.
     */
    public void enqueue(final Callback callback) {
        client.executor().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (Exception e) {
                    callback.onFailure(Call.this, e);
                    return;
                }
                // Called outside the try, so an exception thrown from onResponse is not reported
                // as a failure.
                callback.onResponse(Call.this, response);
            }
        });
    }

    public interface Callback {
        void onFailure(Call call, Exception e);

        void onResponse(Call call, Response response);
    }
}
