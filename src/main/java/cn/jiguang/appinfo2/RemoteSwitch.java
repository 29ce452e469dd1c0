package cn.jiguang.appinfo2;

import android.content.Context;

import cn.jiguang.w.ServerSwitch;

// The named face of w/ServerSwitch, the server-controlled switch: its mode (isEnabled), whether it is on now
// (isActive, fetched from the server when its expiry has passed) and a refresh (requestSwitch).
public class RemoteSwitch {
    public static boolean isEnabled() {
        return ServerSwitch.isModeOn();
    }

    public static boolean isActive() {
        return ServerSwitch.isActive();
    }

    public static void requestSwitch(Context context) {
        ServerSwitch.refresh(context);
    }
}
