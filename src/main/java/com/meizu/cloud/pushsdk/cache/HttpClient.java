/*
 * Sends one HTTP request to a fixed URL and returns its status code and body text as an
 * HttpResponse. The request body is encrypted by CryptoCache, Base64-encoded and gzip-compressed.
 * send is the public entry: addCookies merges a stored value from CryptoCache into the caller's
 * headers, then doRequest connects, writes the body, reads the reply and stores a response header
 * back into CryptoCache through saveCookie. CryptoCache is initialized only when the singleton is
 * built, so getInstance must run before any request. Failures are logged or printed and give a
 * null result instead of an exception.
 */
package com.meizu.cloud.pushsdk.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "";

    private static HttpClient instance;
    private static final Object lock = new Object();

    /**
     * Sets a JVM system property from encoded constants, then initializes CryptoCache. A failure
     * setting the property is only printed, so CryptoCache initialization still runs.
     */
    private HttpClient(Context context) {
        try {
            System.setProperty(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CryptoCache.init(context);
    }

    /**
     * Uses double-checked locking on lock so only one instance is built. The context is used only
     * by the first successful call, and later calls ignore their argument.
     */
    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new HttpClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null map is replaced by a new one, so callers may pass null. A non-null map is changed in
     * place. The preference value wins, and the encoded cipher is used only when that value is
     * null or empty. If both are empty, the map comes back unchanged.
     */
    private Map<String, String> addCookies(Map<String, String> properties) {
        if (properties == null) {
            properties = new HashMap<String, String>(2);
        }
        byte[] cookieBytes = CryptoCache.getInstance().getPrefValue();
        if (cookieBytes != null && cookieBytes.length > 0) {
            String cookie = new String(cookieBytes);
            DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + cookie);
            properties.put(XorStringCodec._se_v1("").intern(), cookie);
        } else {
            byte[] pushSdkCookieBytes = CryptoCache.getInstance().getEncodedCipher();
            if (pushSdkCookieBytes != null && pushSdkCookieBytes.length > 0) {
                String pushSdkCookie = new String(CryptoCache.getInstance().getEncodedCipher());
                DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + pushSdkCookie);
                properties.put(XorStringCodec._se_v1("").intern(), pushSdkCookie);
            }
        }
        return properties;
    }

    /**
     * Closing the GZIPOutputStream in finally writes the gzip trailer and closes the connection's
     * output stream. Without the close, the server would get a truncated gzip body. Errors from
     * close are swallowed.
     */
    private void writeGzipBody(HttpURLConnection request, byte[] body)
            throws IOException {
        OutputStream streamClient = null;
        try {
            streamClient = new GZIPOutputStream(request.getOutputStream());
            streamClient.write(body);
            streamClient.flush();
        } finally {
            if(streamClient != null){
                try{
                    streamClient.close();
                }catch(Exception e){
                    // ignored
                }
            }
        }
    }

    /**
     * Logs a response header and stores its value when it is not empty.
     *
     * @param request
     */
    private void saveCookie(URLConnection request) {
        // Only a non-empty header value is stored, so a response without the header keeps the
        // previously saved value for the next addCookies call.
        try {
            String cookie = request.getHeaderField(XorStringCodec._se_v1("").intern());
            DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + cookie);
            if (!TextUtils.isEmpty(cookie)) {
                CryptoCache.getInstance().saveRawValue(cookie);
            }
        } catch (NullPointerException ex) {
            // ignored
        }
    }

    /**
     * Logs a response header.
     *
     * @param request
     */
    private void logResponseHeaders(URLConnection request) {
        try {
            String headerValue = request.getHeaderField(XorStringCodec._se_v1("").intern());
            DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + headerValue);
        } catch (NullPointerException ex) {
            // ignored
        }
    }

    /**
     * Reads one byte at a time until -1 and keeps the whole body in memory.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = inputStream.read()) != -1) {
                baos.write(c);
            }
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A null postBody returns null without opening any connection. If encryption returns null, no
     * body is written, but the request is still sent with the headers.
     */
    private HttpResponse doRequest(String requestMethod,
                                        Map<String, String> properties, String postBody) throws Exception {
        HttpURLConnection request = null;
        byte[] postBodyBytes = null;
        String encodedPostBody = null;
        InputStream inputStream = null;
        HttpResponse response = null;
        if(postBody != null){
            postBodyBytes = CryptoCache.getInstance().encrypt(postBody.getBytes());
            if (postBodyBytes != null)
                encodedPostBody = new String(Base64.encode(postBodyBytes, Base64.NO_WRAP));
        }else{
            return response;
        }
        URL url;
        try {
            url = new URL(XorStringCodec._se_v1("").intern());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return response;

        }
        HttpURLConnection urlWithHttp = (HttpURLConnection) url.openConnection();
        urlWithHttp.setRequestMethod(requestMethod);
        urlWithHttp.setDoInput(true);
        urlWithHttp.setDoOutput(true);
        urlWithHttp.setUseCaches(false);
        request = urlWithHttp;
        // Both timeouts are 30 * 1000 = 30000 ms, that is, 30 seconds each for connecting and for
        // reading.
        request.setConnectTimeout(30 * 1000);
        request.setReadTimeout(30 * 1000);

        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

        // Caller headers are applied after the fixed ones, so a caller key equal to a fixed key
        // replaces its value.
        if (properties != null && properties.size() > 0) {
            for (Map.Entry<String, String> entry : properties.entrySet())
                request.setRequestProperty(entry.getKey(), entry.getValue());
        }
        try {
            if(encodedPostBody != null) {
                writeGzipBody(request, encodedPostBody.getBytes());
            }
            // Getting the response code sends the request if needed and reads the status line. It
            // must follow writeGzipBody, because the output stream cannot be opened after the
            // response is read.
            int responseCode = request.getResponseCode();
            DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + responseCode);
            saveCookie(request);
            logResponseHeaders(request);
            // For an error status such as 404, HttpURLConnection throws IOException here. The
            // catch below then logs it, and the method returns null instead of an HttpResponse
            // with that code.
            inputStream = request.getInputStream();
            byte[] responseBody = inputStream != null ? readStream(inputStream) : null;
            String bodyText = null;
            if(responseBody != null) {
                bodyText = new String(responseBody);
                DebugLogger.d(TAG, XorStringCodec._se_v1("").intern() + bodyText);
                try {
                    JSONObject jsonObject = new JSONObject(bodyText);
                    // The parsed JSON is discarded. A body that is not JSON, or lacks the field,
                    // only prints the exception, and the response is still built from the raw
                    // text.
                    jsonObject.getInt(XorStringCodec._se_v1("").intern());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                 response = new HttpResponse(responseCode, bodyText);
            }else {
                response = new HttpResponse(responseCode, bodyText);
            }
        } catch (Exception e) {
            DebugLogger.e(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        } finally {
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch(IOException e){
                    //ignored
                }
            }
            // Runs on every path after the connection is opened, including the logged-exception
            // path.
            request.disconnect();
        }
        return response;
    }

    public HttpResponse send(String requestMethod,
                                  Map<String, String> properties, String postBody) {
        // Any exception from doRequest, such as a connection failure, is printed and turns into a
        // null return. Callers must therefore check for null.
        properties = addCookies(properties);
        HttpResponse httpResponse = null;

        try {
            httpResponse = doRequest(requestMethod, properties, postBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

}
