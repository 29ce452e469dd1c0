/*
 * Builds a JSON payload from a caller value, several DimManager lookups and package identifiers,
 * posts it encrypted to a server chosen by ServerManager, and returns one string field from the
 * reply. requestDeviceInfo does the work synchronously and loops over servers. It moves to the
 * next server only when a call fails with an IOException and ServerManager.switchServer accepts
 * the switch; any other failure, or a refused switch, is thrown to the caller.
 * requestDeviceInfoAsync runs the same call on the shared ScheduleQueue and hands the result to a
 * ResultCallback.
 */
package com.getui.gtc.config;

import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.crypt.PtRASCryptoInterceptor;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;
import com.getui.gtc.dyc.DycManager;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.server.ServerManager;

import java.io.IOException;

import org.json.JSONObject;

public final class DeviceInfoFetcher {

    /**
     * The request's fields go into a nested object stored under dataKey. The reply must hold an
     * integer code, a message and an object under that same dataKey, and that object's resultKey
     * field is returned, so both keys serve in both directions. A non-zero code throws an
     * Exception carrying the server message, and missing reply fields raise JSONException; neither
     * leads to a server switch.
     */
    static String requestDeviceInfo(String value) throws Exception {
        JSONObject data;
        JSONObject payload;
        Exception error;
        String dataKey = Hd0037a65._se_v1("").intern();

        while (true) {
            // serverId and server are read again on each pass, so after a successful switch the
            // next attempt goes to whatever server ServerManager now returns.
            String serverId = Hd0037a65._se_v1("").intern();
            String server = ServerManager.getServer(serverId);
            try {
                payload = new JSONObject();
                payload.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                payload.put(dataKey, (data = new JSONObject()));
                String resultKey = Hd0037a65._se_v1("").intern();
                // An empty or null value leaves the field out of the request, but resultKey is
                // still read from the reply.
                if (!TextUtils.isEmpty(value)) {
                    data.put(resultKey, value);
                }
                DycManager.getInstance();
                // Each DimManager lookup is optional: an empty or null result just omits that
                // field. Three lookups accept an expired cached value as a reserve; the
                // manufacturer-gated lookup below does not set that flag.
                String primaryInfo = (String) DimManager.getInstance().get(new DimRequest.Builder()
                        .key(Hd0037a65._se_v1("").intern()).caller(Caller.UNKNOWN).useExpiredCacheForReserve(true).build());
                if (!TextUtils.isEmpty(primaryInfo)) {
                    data.put(Hd0037a65._se_v1("").intern(), primaryInfo);
                }
                // This extra lookup runs only when Build.MANUFACTURER matches the given string,
                // ignoring case.
                if (Hd0037a65._se_v1("").intern().equalsIgnoreCase(Build.MANUFACTURER)) {
                    DycManager.getInstance();
                    String vendorInfo = (String) DimManager.getInstance().get(new DimRequest.Builder()
                            .key(Hd0037a65._se_v1("").intern()).caller(Caller.UNKNOWN).build());
                    if (!TextUtils.isEmpty(vendorInfo)) {
                        data.put(Hd0037a65._se_v1("").intern(), vendorInfo);
                    }
                }
                data.put(Hd0037a65._se_v1("").intern(), ClientIdManager.packageName);
                data.put(Hd0037a65._se_v1("").intern(), GtcProvider.context().getPackageName());
                data.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                DycManager.getInstance();
                String secondaryInfo = (String) DimManager.getInstance().get(new DimRequest.Builder()
                        .key(Hd0037a65._se_v1("").intern()).caller(Caller.UNKNOWN).useExpiredCacheForReserve(true).build());
                if (!TextUtils.isEmpty(secondaryInfo)) {
                    data.put(Hd0037a65._se_v1("").intern(), secondaryInfo);
                }
                DycManager.getInstance();
                String extraInfo = (String) DimManager.getInstance().get(new DimRequest.Builder()
                        .key(Hd0037a65._se_v1("").intern()).caller(Caller.UNKNOWN).useExpiredCacheForReserve(true).build());
                if (!TextUtils.isEmpty(extraInfo)) {
                    data.put(Hd0037a65._se_v1("").intern(), extraInfo);
                }
                String url = String.format(Hd0037a65._se_v1("").intern(), server);
                Request request = new Request.Builder()
                        .url(url)
                        .method(Hd0037a65._se_v1("").intern())
                        .body(RequestBody.create(MediaType.parse(Hd0037a65._se_v1("").intern()), payload.toString()))
                        .cryptInterceptor(new PtRASCryptoInterceptor(ClientIdManager.serverKey, ClientIdManager.channelId))
                        .tag(Hd0037a65._se_v1("").intern()).build();
                // The call runs synchronously on the current thread; an IOException from here is
                // the only kind of failure that can lead to a retry below.
                String responseText = ApiClient.httpClient.newCall(request).execute().body().string();
                JSONObject result = new JSONObject(responseText);
                int code = result.getInt(Hd0037a65._se_v1("").intern());
                String message = result.getString(Hd0037a65._se_v1("").intern());
                if (code != 0) {
                    throw new Exception(message);
                }
                return result.getJSONObject(dataKey).getString(resultKey);
            } catch (Exception caught) {
                error = caught;
            }
            // Only network failures switch to the next server and retry.
            if (!(error instanceof IOException) || !ServerManager.switchServer(serverId, server)) {
                throw error;
            }
            // Logs the failed server and the one now selected before the loop tries again.
            Logger2.logDebug(new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(server)
                    .append(Hd0037a65._se_v1("").intern())
                    .append(ServerManager.getServer(serverId))
                    .toString());
        }
    }

    /**
     * The callback runs on the ScheduleQueue thread, not the caller's, and only on success. Any
     * Throwable, including what requestDeviceInfo throws, is only logged with its message and the
     * callback is never invoked, so a caller gets no signal of failure.
     */
    public static void requestDeviceInfoAsync(final String value, final ResultCallback resultCallback) {
        ScheduleQueue.getInstance().addSchedule(new Runnable() {
            @Override
            public final void run() {
                try {
                    String requestDeviceInfoResult = requestDeviceInfo(value);
                    if (resultCallback != null) {
                        resultCallback.onResult(requestDeviceInfoResult);
                    }
                } catch (Throwable exception) {
                    Logger2.logDebug(new StringBuilder(Hd0037a65._se_v1("").intern()).append(exception.getMessage()).toString());
                }
            }
        });
    }

    /**
     * Receives the string returned by requestDeviceInfo; when the callback passed in is null the
     * result is discarded.
     */
    public interface ResultCallback {
        void onResult(String str);
    }
}
