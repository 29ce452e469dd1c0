package com.getui.gtc.dyc;

import android.content.Context;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.config.ApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands back the stored config of a module and, once it is older than the request's timeout, fetches
 * a fresh one in the background: a POST of the module, app id, client id and version as JSON, answered
 * with a JSON object of string values.
 */
public final class Fetcher {
    private Fetcher() {
    }

    public static Map<String, String> fetch(Context context, final Request2 request) {
        GtcProvider.setContext(context);
        final ConfigStore store = ConfigStore.getInstance();
        Map<String, String> cached = store.getByName(request.module);
        if (cached != null && System.currentTimeMillis() - store.getTime(request.module) < request.timeout) {
            return cached;
        }
        ScheduleQueue.getInstance().addSchedule(new Runnable() {
            @Override
            public void run() {
                ConfigListener listener = request.listener;
                try {
                    JSONObject body = new JSONObject();
                    body.put("module", request.module);
                    body.put("appid", request.appId);
                    body.put("cid", request.cid);
                    body.put("version", request.version);
                    Response response = ApiClient.httpClient.newCall(new Request.Builder()
                            .url(request.url)
                            .method("POST")
                            .body(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString()))
                            .build()).execute();
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("config request failed: " + response.code());
                    }
                    String text = response.body().string();
                    if (listener != null) {
                        listener.onMessage(text);
                    }
                    JSONObject o = new JSONObject(text);
                    Map<String, String> payload = new HashMap<>();
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        payload.put(k, o.optString(k));
                    }
                    store.put(request.module, payload);
                    if (listener != null) {
                        listener.onResponse(null, payload);
                    }
                    ListenerRegistry.getInstance().dispatch(null, payload);
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onError(new Exception(e));
                    }
                }
            }
        });
        return cached;
    }
}
