package cn.jiguang.appinfo2;

import android.content.Context;

import cn.jiguang.w.h;

// The named face of w/h, the server-controlled switch: its mode (isEnabled), whether it is on now
// (isActive, fetched from the server when its expiry has passed) and a refresh (requestSwitch).
public class RemoteSwitch {
    public static boolean isEnabled() {
        return h.a();
    }

    public static boolean isActive() {
        return h.b();
    }

    public static void requestSwitch(Context context) {
        h.b(context);
    }
}
