package cn.jiguang.dy;

import android.content.Context;

import org.json.JSONObject;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.report4.ActionType;

// A module's event (its type and version, the action, a result code and message) reported through the
// core's numbered event route (14: report a JSON object).
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public void report(Context context, int type, int version, ActionType action, int code, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("version", version);
            json.put("action", action == null ? 0 : action.code);
            json.put("code", code);
            if (message != null) json.put("message", message);
            JCoreManager.onEvent(context, "", 14, null, null, json);
        } catch (Throwable ignored) {
        }
    }
}
