package com.igexin.sdk;

import android.content.Context;

import com.igexin.push.core.PushGlobals;

/** The host app's entry to the push SDK. */
public class PushManager {
    private static final PushManager instance = new PushManager();

    protected PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public String getVersion(Context context) {
        return PushGlobals.sdkVersion;
    }
}
