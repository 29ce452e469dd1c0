package cn.jiguang.internal;

import cn.jiguang.commons.dispatch.MessageDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native-action layer that commons/config/NativeBridge drives, written in Java (its native
 * library does not exist): i() takes the app key, the server time and the mode, s() hands one event
 * report to the core, v() tells what it was given. NativeBridge swallows its failures.
 */
public final class JNAction {
    private static volatile String apiKey;
    private static volatile long serverTime;
    private static volatile int mode;
    private static volatile int sent;

    public static synchronized void i(String key, long time, int m) {
        apiKey = key;
        serverTime = time;
        mode = m;
    }

    public static void s(String eventId, long timestamp, int ackCode, String payload) throws JSONException {
        if (apiKey == null) {
            throw new IllegalStateException("not initialized");
        }
        JSONObject event = new JSONObject();
        event.put("id", eventId);
        event.put("time", timestamp);
        event.put("ack", ackCode);
        event.put("payload", payload);
        event.put("serverTime", serverTime);
        MessageDispatcher.sendJson(event);
        synchronized (JNAction.class) {
            sent++;
        }
    }

    public static String v() {
        try {
            return new JSONObject().put("key", apiKey).put("serverTime", serverTime).put("mode", mode).put("sent", sent).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
