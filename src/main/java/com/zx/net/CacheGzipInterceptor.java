/*
 * Rebuilds an outgoing request inside an interceptor chain and post-processes the response. The
 * caller's request is copied into a builder, and length or transfer-encoding, host and default
 * headers are filled in. An encoding request header may also be added. The rebuilt request then
 * goes to the chain with an HttpURLConnection opened from the original URL. If this code added
 * that encoding header and the server answers with the matching encoding, the response body is
 * replaced by a gunzipping stream.
 */
package com.zx.net;

import apkmanager.stringen.v1.Hd0037a65;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class CacheGzipInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Only an InterceptorChain is accepted here; any other Chain type fails with
        // ClassCastException.
        InterceptorChain realChain = (InterceptorChain) chain;
        Request userRequest = realChain.request;

        Request.Builder requestBuilder = new Request.Builder(userRequest);

        HttpURLConnection connection = (HttpURLConnection) userRequest.url.openConnection();


        // Set the body headers from the request body
        PayloadBody requestBody = userRequest.body;
        String contentLength = Hd0037a65._se_v1("").intern();
        if (requestBody != null) {
            // The body must be a BufferedBody, because its contentType and contentLength fields
            // are read directly.
            BufferedBody bufferedBody = (BufferedBody) requestBody;
            ContentType contentType = bufferedBody.contentType;
            if (contentType != null) {
                requestBuilder.headers.put(Hd0037a65._se_v1("").intern(), contentType.value);
            }
            long len = bufferedBody.contentLength;
            String transferEncoding = Hd0037a65._se_v1("").intern();
            // A known length sets the contentLength header and drops transferEncoding, so a
            // 512-byte body gets the value "512". A length of -1 does the reverse, so the two
            // headers are never both left set.
            if (len != -1) {
                String clh = Long.toString(len);
                requestBuilder.headers.put(contentLength, clh);
                requestBuilder.headers.remove(transferEncoding);
            } else {
                requestBuilder.headers.put(transferEncoding, Hd0037a65._se_v1("").intern());
                requestBuilder.headers.remove(contentLength);
            }
        }

        String hostHeader = Hd0037a65._se_v1("").intern();
        // Host and the default header below are only filled when the caller left them unset, so
        // values the caller sets explicitly win.
        if (userRequest.headers.get(hostHeader) == null) {
            String host = userRequest.url.getHost();
            requestBuilder.headers.put(hostHeader, host);
        }

        String defaultHeader = Hd0037a65._se_v1("").intern();
        if (userRequest.headers.get(defaultHeader) == null) {
            requestBuilder.headers.put(defaultHeader, Hd0037a65._se_v1("").intern());
        }


        // Ask for gzip only when the caller set neither encoding nor range
        String acceptEncoding = Hd0037a65._se_v1("").intern();
        String encodingValue = Hd0037a65._se_v1("").intern();
        boolean transparentGzip = false;
        if (userRequest.headers.get(acceptEncoding) == null
                && userRequest.headers.get(Hd0037a65._se_v1("").intern()) == null) {
            transparentGzip = true;
            requestBuilder.headers.put(acceptEncoding, encodingValue);
        }

        Response networkResponse = realChain.proceed(new Request(requestBuilder), connection);

        Response.Builder responseBuilder = new Response.Builder(networkResponse);
        // The built response points back to the caller's original request, not to the rebuilt one.
        responseBuilder.request = userRequest;

        if (transparentGzip) {
            String contentEncoding = Hd0037a65._se_v1("").intern();
            // equalsIgnoreCase is called on encodingValue, so a missing response header gives
            // false rather than throwing.
            if (encodingValue.equalsIgnoreCase(networkResponse.header(contentEncoding)) &&
                    networkResponse.body != null) {

                // The length is -1 because the unpacked size is unknown. The contentEncoding and
                // contentLength headers are removed next because they describe the compressed
                // bytes.
                responseBuilder.body = ResponseBody.create(networkResponse.body.getContentType(), -1L, new GZIPInputStream(networkResponse.body.getSource()));

                responseBuilder.headers.remove(contentEncoding);
                responseBuilder.headers.remove(contentLength);
            }
        }


        return responseBuilder.build();
    }
}
