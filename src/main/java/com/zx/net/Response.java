/*
 * An HTTP response with a Builder; the constructor copies the headers so each response owns its
 * own map, and Builder(Response) starts an editable copy.
 */
package com.zx.net;

import java.util.HashMap;
import java.util.Map;

public final class Response {
    public final Request request;
    public final int code;
    public final Map<String, String> headers;
    public final ResponseBody body;

    public Response(Builder builder) {
        request = builder.request;
        code = builder.code;
        headers = new HashMap<>(builder.headers);
        body = builder.body;
    }

    /**
     * Matches names without regard to case by scanning every entry, so a key "Content-Type"
     * answers "content-type". If two keys differ only in case, the first one iteration reaches
     * wins, and no match returns null.
     */
    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public static class Builder {
        public Request request;
        public int code;
        public final Map<String, String> headers = new HashMap<>();
        public ResponseBody body;

        public Builder() {
        }

        public Builder(Response response) {
            request = response.request;
            code = response.code;
            headers.putAll(response.headers);
            body = response.body;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
