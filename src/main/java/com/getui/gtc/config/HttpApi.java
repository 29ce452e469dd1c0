/*
 * Sends SDK data to the server by two paths. requestWithRetry wraps a string and a client type
 * through buildRequestBody and posts it encrypted with GtRASCryptoInterceptor. Like the
 * device-info call, it moves through ServerManager's servers on IOException only, and it never
 * reads the reply. postJson wraps a JSON object under one key and posts it with
 * PtRASCryptoInterceptor to a caller-given URL with no retry, then checks the reply's code field.
 */
package com.getui.gtc.config;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.http.crypt.GtRASCryptoInterceptor;
import com.getui.gtc.base.http.crypt.PtRASCryptoInterceptor;
import com.getui.gtc.base.util.io.IOUtils;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.server.ServerManager;

import java.io.IOException;

import org.json.JSONObject;

public final class HttpApi {

    public static void requestWithRetry(String requestBody, int clientType) throws Exception {
        String server;
        final String TAG = Hd0037a65._se_v1("").intern();

        while (true) {
            Exception exception;

            final String serverId = Hd0037a65._se_v1("").intern();
            server = ServerManager.getServer(serverId);
            try {
                // The body is built inside the try, so a failure in buildRequestBody is caught,
                // logged and rethrown as a non-IOException without a server switch.
                Request request = new Request.Builder()
                        .url(String.format(Hd0037a65._se_v1("").intern(), server))
                        .method(Hd0037a65._se_v1("").intern())
                        .body(RequestBody.create(MediaType.parse(Hd0037a65._se_v1("").intern()), buildRequestBody(requestBody, clientType)))
                        .cryptInterceptor(new GtRASCryptoInterceptor(ClientIdManager.serverKey, ClientIdManager.channelId))
                        .tag(new StringBuilder(Hd0037a65._se_v1("").intern()).append(clientType).append(Hd0037a65._se_v1("").intern()).toString())
                        .build();
                Logger2.logInfo(new StringBuilder(TAG).append(clientType).append(Hd0037a65._se_v1("").intern()).append(requestBody).toString());
                // Any call that returns without an exception counts as success: the server is
                // confirmed with ServerManager and the response is closed without its body being
                // inspected.
                Response response = ApiClient.httpClient.newCall(request).execute();
                ServerManager.confirmServer(serverId, server);
                response.close();
                return;
            } catch (Exception e) {
                Logger2.logWarning(new StringBuilder(TAG).append(clientType).append(Hd0037a65._se_v1("").intern()).append(e.getMessage()).toString());
                exception = e;
            }
            // Only network failures switch to the next server and retry.
            if (!(exception instanceof IOException) || !ServerManager.switchServer(serverId, server)) {
                throw exception;
            }
            Logger2.logWarning(new StringBuilder(TAG)
                    .append(clientType)
                    .append(Hd0037a65._se_v1("").intern())
                    .append(server)
                    .append(Hd0037a65._se_v1("").intern())
                    .append(ServerManager.getServer(serverId))
                    .toString());
        }
    }

    /**
     * Throws IllegalStateException with the whole reply appended when the code is non-zero; a
     * reply with no code field raises JSONException instead.
     */
    public static void postJson(JSONObject json, String url) throws Exception {
        JSONObject wrapper = new JSONObject();
        wrapper.put(Hd0037a65._se_v1("").intern(), json);
        String body = wrapper.toString();
        Response response = ApiClient.httpClient.newCall(new Request.Builder()
                .url(url)
                .method(Hd0037a65._se_v1("").intern())
                .body(RequestBody.create(MediaType.parse(Hd0037a65._se_v1("").intern()), body))
                .cryptInterceptor(new PtRASCryptoInterceptor(ClientIdManager.serverKey, ClientIdManager.channelId)).tag(Hd0037a65._se_v1("").intern()).build()).execute();
        JSONObject result = new JSONObject(response.body().string());
        int code = result.getInt(Hd0037a65._se_v1("").intern());
        if (code != 0) {
            throw new IllegalStateException(Hd0037a65._se_v1("").intern().concat(String.valueOf(result)));
        }
    }

    /**
     * content is turned into bytes with the platform default charset and passed through
     * IOUtils.encode with flag 0. The result is decoded back into a string and stored with
     * clientType, written as a string, and the current ClientIdManager.clientId.
     */
    private static String buildRequestBody(String content, int clientType) throws Exception {
        JSONObject json = new JSONObject();
        json.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        json.put(Hd0037a65._se_v1("").intern(), String.valueOf(clientType));
        json.put(Hd0037a65._se_v1("").intern(), ClientIdManager.clientId);
        json.put(Hd0037a65._se_v1("").intern(), new String(IOUtils.encode(content.getBytes(), 0), Hd0037a65._se_v1("").intern()));
        return json.toString();
    }
}
