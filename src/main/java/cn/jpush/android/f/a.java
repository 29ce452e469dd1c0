package cn.jpush.android.f;

import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.e.c;

// The callbacks of pending requests, by request key.
public final class a {
    private static final ConcurrentHashMap<b, c> callbacks = new ConcurrentHashMap<b, c>();

    public static void a(b key, c callback) {
        if (key == null || callback == null) {
            return;
        }
        callbacks.put(key, callback);
    }
}
