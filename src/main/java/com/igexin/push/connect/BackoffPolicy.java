/*
 * Computes the next reconnect delay in milliseconds from device state. The growing backoff is kept
 * in the shared PushGlobals.backoffMillis, so successive calls build on each other. It also
 * refreshes PushGlobals.networkConnected before deciding.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.util.PushEnvironment;

public final class BackoffPolicy implements DelayPolicy {
    public static final String defaultTag = "";

    @Override
    public final long nextDelay() {
        long nextBackoff = 1L;
        boolean energyMode = PushEnvironment.isExpired();
        boolean isNetworkConnected = PushEnvironment.isNetworkConnected();
        PushGlobals.networkConnected = isNetworkConnected;
        boolean screenOn = PushGlobals.screenOn;
        boolean appForeground = PushGlobals.appForeground;
        boolean networkConnected = PushGlobals.networkConnected;
        StringBuilder debugInfo = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(PushGlobals.screenOn).append(XorStringCodec._se_v1("").intern())
                .append(PushGlobals.appForeground).append(XorStringCodec._se_v1("").intern())
                .append(energyMode).append(XorStringCodec._se_v1("").intern())
                .append(PushGlobals.networkConnected);
        PushLogger.filelogFormatted(debugInfo.toString(), new Object[0]);
        // Backoff grows only when the network is up, the screen is on, the app is in the
        // foreground and PushEnvironment.isExpired() is true. Otherwise the fixed 180000 ms is
        // returned and backoffMillis is left unchanged.
        if (PushGlobals.networkConnected && PushGlobals.screenOn && PushGlobals.appForeground && energyMode) {
            // 按当前退避时长分段递增，上限为180000毫秒
            if (PushGlobals.backoffMillis <= 0L) {
                // A zero or negative backoff restarts the sequence at 1 ms.
                nextBackoff = 1L;
            } else {
                long increment;
                // The step depends on the current value: 150 up to 300, 500 up to 10000, 1500 up
                // to 30000, and 120000 above that. For example, 1 becomes 151, then 301, then 801,
                // and 30000 becomes 31500, then 151500.
                if (PushGlobals.backoffMillis <= 300L) {
                    nextBackoff = PushGlobals.backoffMillis;
                    increment = 150L;
                } else if (PushGlobals.backoffMillis <= 10000L) {
                    nextBackoff = PushGlobals.backoffMillis;
                    increment = 500L;
                } else if (PushGlobals.backoffMillis <= 30000L) {
                    nextBackoff = PushGlobals.backoffMillis;
                    increment = 1500L;
                } else {
                    nextBackoff = PushGlobals.backoffMillis;
                    increment = 120000L;
                }
                nextBackoff += increment;
            }
            PushGlobals.backoffMillis = nextBackoff;
            // From 151500 the next step would reach 271500, which is capped here. Once capped,
            // every later call stays at 180000.
            if (PushGlobals.backoffMillis > 180000L) {
                PushGlobals.backoffMillis = 180000L;
            }
            long result = PushGlobals.backoffMillis;
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(String.valueOf(result)), new Object[0]);
            return result;
        }
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        return 180000L;
    }
}
