package com.igexin.assist.sdk;

import android.content.Context;

/**
 * The bridge to a phone maker's own push channel. The channel's adapter (the provider) is
 * outside code that a host app bundles and hands in; with none, the bridge stays off.
 */
public final class AssistManager {
    private static final AssistManager instance = new AssistManager();

    /** A phone maker's push channel adapter. */
    public interface Provider {
        boolean isSupport();

        String getBrandCode();

        void setSilentTime(Context context, int beginHour, int duration);

        void turnOffPush(Context context);
    }

    public volatile Provider provider;

    private AssistManager() {
    }

    public static AssistManager getInstance() {
        return instance;
    }

    /** A channel adapter is there. */
    public boolean isEnabled() {
        return provider != null;
    }

    /** A channel adapter is there and this device supports its channel. */
    public boolean isAvailable() {
        Provider current = provider;
        return current != null && current.isSupport();
    }
}
