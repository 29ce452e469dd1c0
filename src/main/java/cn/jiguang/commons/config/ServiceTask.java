/*
 * Runnable that fires the host Watchdog's listener by calling onTimeout between two debug logs. If
 * anything throws, the error is logged and the host's errorCount is incremented. The listener,
 * when present, also receives the failure message through onMessage. delayMillis is stored by
 * setDelayMillis but run never reads it.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

final class ServiceTask implements Runnable {
    private long delayMillis;
    final Watchdog host;

    private ServiceTask(Watchdog host) {
        this.host = host;
        this.delayMillis = 0L;
    }

    ServiceTask(Watchdog host, byte unused) {
        this(host);
    }

    final void setDelayMillis(long millis) {
        this.delayMillis = millis;
    }

    @Override
    public final void run() {
        String str = XorStringCodec._se_v1("").intern();
        try {
            Logger3.logDebug(str, XorStringCodec._se_v1("").intern());
            this.host.listener.onTimeout();
            Logger3.logDebug(str, XorStringCodec._se_v1("").intern());
        } catch (Throwable th) {
            // A null listener makes onTimeout throw as well, so it also lands here; the null check
            // below then skips onMessage.
            Logger3.logError(str, XorStringCodec._se_v1("").intern(), th);
            this.host.errorCount.incrementAndGet();
            if (this.host.listener != null) {
                this.host.listener.onMessage(new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            }
        }
    }
}
