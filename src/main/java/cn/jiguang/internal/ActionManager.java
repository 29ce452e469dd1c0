package cn.jiguang.internal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.jiguang.api.JDispatchAction;

// Registry of the modules plugged into the core: action names with their class names, and the
// dispatch actions that control2/ActionCenter routes to.
public class ActionManager {
    private static final ActionManager instance = new ActionManager();
    private static final HashMap<String, String> actionMap = new HashMap<>();
    private static final HashMap<String, JDispatchAction> dispatchActionMap = new HashMap<>();

    public static ActionManager getInstance() {
        return instance;
    }

    public static synchronized void addAction(String action, String className) {
        if (action != null && className != null) actionMap.put(action, className);
    }

    public static Map<String, String> getActionMap() {
        return actionMap;
    }

    public static HashMap<String, JDispatchAction> getDispatchActionMap() {
        return dispatchActionMap;
    }

    // Adds each plugged module's SDK version under its name.
    public void wrapSdkVersionInfo(JSONObject json) {
        if (json == null) return;
        for (Map.Entry<String, JDispatchAction> e : dispatchActionMap.entrySet()) {
            try {
                String v = e.getValue().getSdkVersion(e.getKey());
                if (v != null) json.put(e.getKey(), v);
            } catch (Throwable ignored) {
            }
        }
    }

    // As wrapSdkVersionInfo, also giving the core's own version; true when a module is present.
    public static boolean wrapSdkTypeVersionInfo(JSONObject json) {
        if (json == null) return false;
        try {
            json.put("core", JConstants.SDK_VERSION_INT);
        } catch (Throwable ignored) {
        }
        instance.wrapSdkVersionInfo(json);
        return !dispatchActionMap.isEmpty();
    }

    // Hands an intent meant for the push receiver to it within this process.
    public void handleMessage(Context context, String process, Intent intent) {
        new cn.jpush.android.service.PushReceiver().onReceive(context, intent);
    }
}
