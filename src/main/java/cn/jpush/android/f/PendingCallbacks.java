package cn.jpush.android.f;

import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.e.c;

// The callbacks of pending requests, by request key.
public final class PendingCallbacks {
    private static final ConcurrentHashMap<RequestKey, c> callbacks = new ConcurrentHashMap<RequestKey, c>();

    public static void put(RequestKey key, c callback) {
        if (key == null || callback == null) {
            return;
        }
        callbacks.put(key, callback);
    }

    // Takes the callback of an answered request off and hands it the answer; false when none waits for it.
    public static boolean answer(RequestKey key, cn.jpush.android.e.b result) {
        c callback = key == null ? null : callbacks.remove(key);
        if (callback == null) {
            return false;
        }
        callback.a(result);
        return true;
    }
}
