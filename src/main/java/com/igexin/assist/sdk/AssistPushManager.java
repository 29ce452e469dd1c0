package com.igexin.assist.sdk;

import android.content.Context;

/** Hands the host's push settings on to the phone maker's channel, when there is one. */
public final class AssistPushManager {
    private static final AssistPushManager instance = new AssistPushManager();

    private AssistPushManager() {
    }

    public static AssistPushManager getInstance() {
        return instance;
    }

    /** Whether this device supports the bundled phone maker's channel. */
    public static boolean checkSupportDevice(Context context) {
        return AssistManager.getInstance().isAvailable();
    }

    public void setSilentTime(Context context, int beginHour, int duration) {
        AssistManager.Provider provider = AssistManager.getInstance().provider;
        if (provider != null && provider.isSupport()) {
            provider.setSilentTime(context, beginHour, duration);
        }
    }

    public void turnOffPush(Context context) {
        AssistManager.Provider provider = AssistManager.getInstance().provider;
        if (provider != null && provider.isSupport()) {
            provider.turnOffPush(context);
        }
    }
}
