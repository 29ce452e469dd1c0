package com.igexin.sdk.main;

import android.content.Context;

import com.igexin.push.util.PreferenceStore;

/** Whether the host app has turned the SDK's start on. */
public final class SdkInitSwitch {
    private static final String KEY = "sdk_init_switch";
    private final Context context;

    public SdkInitSwitch(Context context) {
        this.context = context;
    }

    public boolean isSwitchOn() {
        return (Boolean) PreferenceStore.get(context, KEY, Boolean.FALSE);
    }
}
