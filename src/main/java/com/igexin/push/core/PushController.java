package com.igexin.push.core;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.config.PushConfig2;

/** The silent time switched off by the server's config: cleared, and the host told. */
public final class PushController {
    private PushController() {
    }

    public static void reset() {
        PushConfig2.countc = 0;
        PushConfig2.silentStartHour = 0;
        PushConfig2.silentDuration = 0;
    }

    /** Hands an action with its value to the host app's GTIntentService. */
    public static void sendAction(int action, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(XorStringCodec._se_v1("").intern(), action);
        bundle.putInt(XorStringCodec._se_v1("").intern(), value);
        MessageDispatcher.getInstance().dispatch(bundle);
    }
}
