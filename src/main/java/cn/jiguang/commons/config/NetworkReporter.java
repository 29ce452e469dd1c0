package cn.jiguang.commons.config;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.atomic.AtomicBoolean;

/** Once started, reports the current network state through ErrorReporter's event queue. */
public final class NetworkReporter {
    private static final NetworkReporter INSTANCE = new NetworkReporter();
    private final AtomicBoolean started = new AtomicBoolean(false);

    public static NetworkReporter getInstance() {
        return INSTANCE;
    }

    public final void start(Context context) {
        if (context == null || !started.compareAndSet(false, true)) {
            return;
        }
        String networkType = NetworkStateHelper.getNetworkType();
        Logger3.logDebug(XorStringCodec._se_v1("").intern(), networkType);
        ErrorReporter.getInstance().recordA(networkType);
        ErrorReporter.getInstance().scheduleUploadIfNeeded();
    }
}
