/*
 * Performs one HTTPS POST to the task's URL on whichever thread runs call(). The request body is a
 * single string entry taken from the KeyValueStore passed at construction. Status code, headers,
 * body, timing, URL and index go into a GrsResponse. An IOException thrown after the connection is
 * obtained becomes a response that carries the exception instead. The response is stored in the
 * inherited response field, passed to the callback if one was given, and returned. The steps run
 * in a fixed order: configure the request, connect, write and close the body, then read the reply.
 */
package com.huawei.hms.framework.network.grs.cache;

import android.content.Context;
import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.g.GrsResponse;
import com.huawei.hms.framework.network.grs.connection.GrsHttpsConnector;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public class PostRequestTask extends BaseRequest implements Callable<GrsResponse> {
    private static final String TAG = "";

    /**
     * The params store holds the string that is written as the POST body.
     */
    public PostRequestTask(String url, int index, RequestCallback requestCallback, Context context, String appName, GrsBaseInfo grsBaseInfo, KeyValueStore params) {
        super(url, index, requestCallback, context, appName, grsBaseInfo, params);
    }

    @Override
    public GrsResponse call() {
        Logger.i(TAG, XorStringCodec._se_v1("").intern());
        // Initialised to 0 only to satisfy definite assignment for the setters after the try.
        long startTime = 0;
        long endTime;
        // Duration comes from the monotonic clock and start and end from wall-clock time; e.g.
        // 8000 then 8450 gives 450 ms.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        try {
            startTime = System.currentTimeMillis();
            HttpsURLConnection openConnection5 = GrsHttpsConnector.openConnection(getUrl(), getContext(), getAppName());
            // A null connection returns null with no response built and no callback, so callers
            // must handle null.
            if (openConnection5 == null) {
                Logger.w(TAG, XorStringCodec._se_v1("").intern());
                return null;
            }
            // The header and the method must be set before connect(), because a connected
            // HttpURLConnection rejects both.
            openConnection5.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            openConnection5.setRequestMethod(XorStringCodec._se_v1("").intern());
            // Output must be enabled before getOutputStream() can be used to send the body.
            openConnection5.setDoOutput(true);
            openConnection5.setDoInput(true);
            openConnection5.connect();
            OutputStream outputStream = openConnection5.getOutputStream();
            // A missing entry falls back to an empty string and sends an empty body. An
            // unsupported charset name raises an IOException, which the catch below handles.
            outputStream.write(getParams().getString(XorStringCodec._se_v1("").intern(), "").getBytes(XorStringCodec._se_v1("").intern()));
            // The body is closed before getResponseCode(), so the full request has been sent
            // before the reply is read.
            outputStream.close();
            int responseCode = openConnection5.getResponseCode();
            byte[] body = null;
            // Only a 200 reply has its body read; other codes keep their headers and get an empty
            // body below.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = null;
                try {
                    inputStream = openConnection5.getInputStream();
                    body = IoUtils.toByteArray(inputStream);
                } finally {
                    IoUtils.closeSecure(inputStream);
                }
            }
            // Headers are captured before disconnect() releases the connection.
            Map<String, List<String>> headerFields = openConnection5.getHeaderFields();
            openConnection5.disconnect();
            long elapsedRealtime2 = SystemClock.elapsedRealtime();
            endTime = System.currentTimeMillis();
            if (body == null) {
                body = new byte[0];
            }
            response = new GrsResponse(responseCode, headerFields, body, elapsedRealtime2 - elapsedRealtime);
        } catch (IOException e) {
            long elapsedRealtime2 = SystemClock.elapsedRealtime();
            // On failure the duration covers the time up to the exception.
            endTime = System.currentTimeMillis();
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), e);
            response = new GrsResponse(e, elapsedRealtime2 - elapsedRealtime);
        }
        response.setUrl(getUrl());
        response.setIndex(getIndex());
        response.setStartTime(startTime);
        response.setEndTime(endTime);
        // The callback gets the same object that is returned.
        if (getCallback() != null) {
            getCallback().onResult(response);
        }
        return response;
    }
}
