/*
 * Logs one line when a request goes out and one when its response or failure comes back, including
 * the elapsed time. Interceptors run in list order, so where this one sits in the client's list
 * decides which form of the request it sees.
 */
package com.getui.gtc.base.http;

import com.getui.gtc.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Logs each request and its response; bodies are left out where the request's log flags ask it. */
public final class LoggerInterceptor implements Interceptor {
    private final Logger logger;

    public LoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Bit 1 of the request's flags turns body logging off, so flags of 1 or 3 leave bodies out
        // and flags of 0 or 2 log them.
        boolean bodies = (request.logFlags() & 1) == 0;
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (bodies && request.body() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is written a second time into a buffer just for the log, so a file body
            // gets read once here and again when it is sent.
            request.body().writeTo(out);
            // Decoded as UTF-8, whatever charset the body declares.
            sb.append('\n').append(out.toString("UTF-8"));
        }
        log(sb.toString());
        long start = System.currentTimeMillis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            // Rethrown so that the failure still reaches the caller.
            throw e;
        }
        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(request.url())
                .append(" (").append(System.currentTimeMillis() - start).append("ms)");
        if (bodies && response.body() != null) {
            // Reading the body here does not use it up, because ResponseBody keeps its bytes in
            // memory.
            sb.append('\n').append(response.body().string());
        }
        log(sb.toString());
        return response;
    }

    private void log(String msg) {
        if (logger != null) {
            logger.d(msg);
        }
    }
}
