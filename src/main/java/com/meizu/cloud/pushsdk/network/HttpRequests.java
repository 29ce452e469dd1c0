/*
 * Sends blocking HTTP requests through HttpURLConnection, using a builder. post, get or upload
 * picks the method and body kind; addParams and addFile collect fields; build and then execute
 * perform one call. For GET, execute puts the parameters in the query; for a plain POST it writes
 * a url-encoded body, and for an upload a multipart body. It returns the response body inside an
 * UploadResult, and non-2xx codes and exceptions come back as failures rather than being thrown.
 */
package com.meizu.cloud.pushsdk.network;

import com.meizu.cloud.pushsdk.network.error.ErrorDetail;
import com.meizu.cloud.pushsdk.network.result.UploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

// Form posts, queries and multipart uploads over HttpURLConnection; the response body is the result.
public class HttpRequests {
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    // Keeps the cookies the platform sets across requests.
    public static void init() {
        // A CookieManager is installed only when no handler is set, so one the host already set is
        // kept; HttpURLConnection then stores and sends cookies through the default handler.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public static Builder post(String url) {
        return new Builder("POST", url, false);
    }

    public static Builder get(String url) {
        return new Builder("GET", url, false);
    }

    public static Builder upload(String url) {
        return new Builder("POST", url, true);
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final boolean multipart;
        /**
         * LinkedHashMap keeps fields in insertion order, which is the order they are encoded or
         * written as parts. Adding the same name twice replaces the earlier value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        Builder(String method, String url, boolean multipart) {
            this.method = method;
            this.url = url;
            this.multipart = multipart;
        }

        public Builder addParams(Map<String, String> values) {
            params.putAll(values);
            return this;
        }

        public Builder addFile(String name, File file) {
            files.put(name, file);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public static class Request {
        private final Builder builder;

        Request(Builder builder) {
            this.builder = builder;
        }

        public UploadResult<String> execute() {
            HttpURLConnection connection = null;
            try {
                String query = encode(builder.params);
                String target = builder.url;
                // The query goes into the URL only for GET and only when non-empty; an existing
                // query is extended with &, e.g. "/a?x=1" plus {y: 2} gives "/a?x=1&y=2".
                if ("GET".equals(builder.method) && query.length() > 0) {
                    target += (target.contains("?") ? "&" : "?") + query;
                }
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod(builder.method);
                // An upload always writes multipart, a plain POST writes the encoded query as its
                // body, and GET writes nothing.
                if (builder.multipart) {
                    writeMultipart(connection);
                } else if ("POST".equals(builder.method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(query.getBytes("UTF-8"));
                    out.close();
                }
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    return UploadResult.success(read(connection.getInputStream()));
                }
                // getErrorStream may return null, so a failure can carry a null body.
                InputStream errorStream = connection.getErrorStream();
                String body = errorStream == null ? null : read(errorStream);
                return UploadResult.failure(new ErrorDetail(code, connection.getResponseMessage(), body));
            } catch (Exception e) {
                // Any exception, including timeouts, becomes a failure with code -1 and the
                // exception's message.
                return UploadResult.failure(new ErrorDetail(-1, e.getMessage(), null));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void writeMultipart(HttpURLConnection connection) throws IOException {
            // The boundary is four dashes plus the current time in milliseconds. Each part opens
            // with "--" and the boundary, and the body ends with the boundary followed by "--".
            String boundary = "----" + System.currentTimeMillis();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            for (Map.Entry<String, String> entry : builder.params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : builder.files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Each file is streamed in 8 KB chunks rather than read whole, and closed even if
                // a write fails; the CRLF written after it ends the part.
                InputStream in = new FileInputStream(entry.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Joins pairs with &, each key and value URL-encoded as UTF-8, and a null value is
            // sent as empty, e.g. {a: "x y", b: null} gives "a=x+y&b=". An empty map gives "",
            // which execute checks to skip the query.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8, closing the stream even when
     * reading fails.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
