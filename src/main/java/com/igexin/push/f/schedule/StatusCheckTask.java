/*
 * Runs as a periodic singleton every 3 minutes to decide whether to reconnect. execute refreshes
 * the network flag and logs every flag. If the network is up, push and service are on, the service
 * is not stopped and the environment reports expiry, it tracks rapid reruns and calls
 * ConnectionManager.connect; otherwise it only logs. The last step always resets the delay to 180
 * s. schedule lets other tasks bring a run forward, as ConnectionCheckTask does with 100 ms.
 */
package com.igexin.push.f.schedule;

import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.network.ConnectionManager;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.util.PushEnvironment;

import java.util.concurrent.TimeUnit;

public final class StatusCheckTask extends BaseTask {

    private static final String EMPTY_TEXT = "";
    public static final int taskId = -2147483641;
    /**
     * Wall-clock time of the last connect attempt, used to detect reruns less than 2.5 s apart.
     */
    private long lastCheckMillis;
    /**
     * Elapsed-realtime base for the 72-second reset window; it is restarted after each session
     * reset.
     */
    public long elapsedRealtime;
    private static StatusCheckTask instance;

    private StatusCheckTask() {
        // 每 3 分钟调度一次
        super(180000L, (byte) 0);
        this.periodic = true;
        this.lastCheckMillis = System.currentTimeMillis();
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    private void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    /**
     * synchronized so that concurrent first callers share one instance.
     */
    public static synchronized StatusCheckTask getInstance() {
        if (instance == null) {
            instance = new StatusCheckTask();
        }

        return instance;
    }

    public final void schedule(String source, long delayMillis) {
        // Records the source and delay in PushGlobals before changing when the task runs.
        PushGlobals.recordDelay(source, delayMillis);
        this.setDelay(delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public final int getTypeId() {
        return -2147483641;
    }

    @Override
    public final void execute() {

        ActionFeedbackHelper.refreshState();
        ActionFeedbackHelper.checkPending();
        boolean isExpired = PushEnvironment.isExpired();
        // The network flag is refreshed here, before the log and the condition read it.
        PushGlobals.networkAvailable = PushEnvironment.isNetworkConnected();
        boolean stopped = PushGlobals.stopped;
        boolean pushEnabled = PushGlobals.pushEnabled;
        boolean serviceReady = PushGlobals.serviceReady;


        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(XorStringCodec.xorTransform("").intern()).append(PushGlobals.networkAvailable).append(XorStringCodec.xorTransform("").intern());
        logBuilder.append(PushGlobals.stopped).append(XorStringCodec.xorTransform("").intern());
        logBuilder.append(PushGlobals.pushEnabled).append(XorStringCodec.xorTransform("").intern());
        logBuilder.append(PushGlobals.serviceReady).append(XorStringCodec.xorTransform("").intern());
        logBuilder.append(isExpired);
        PushLogger.filelogFormatted(logBuilder.toString());

        if (PushGlobals.networkAvailable && PushGlobals.pushEnabled && PushGlobals.serviceReady && !PushGlobals.stopped && isExpired) {
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
            long now = System.currentTimeMillis();
            // Runs less than 2.5 s apart count as quick retries; for example, two 100 ms
            // reschedules within a second each add one.
            if (now - lastCheckMillis < 2500L) {
                ++PushGlobals.quickRetryCount;
            }

            // With more than 30 quick retries, the session is reset only if the base is under 72 s
            // old. For example, with base T, a reset happens at T+60 s but not at T+80 s, and in
            // that case the count stays above 30.
            if (PushGlobals.quickRetryCount > 30) {
                if (Math.abs(SystemClock.elapsedRealtime() - elapsedRealtime) < 72000.0D) {
                    PushServiceManager.getInstance();
                    String currentServer = PushGlobals.currentServer;
                    PushLogger.filelogFormatted(PushServiceManager.TAG + XorStringCodec.xorTransform("").intern() + PushGlobals.currentServer);
                    PushServiceManager.resetSession();
                    PushGlobals.quickRetryCount = 0;
                    getInstance().setElapsedRealtime(SystemClock.elapsedRealtime());
                }
            }

            // The stamp is taken just before connect, so the next run measures from this attempt.
            lastCheckMillis = System.currentTimeMillis();
            ConnectionManager.connect();
        } else {
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
        }

        // Every branch returns to the 3-minute period, replacing any shorter delay set through
        // schedule.
        setDelay(180000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void beforeRun() {
        super.beforeRun();
    }

    @Override
    public final void cleanup() {
    }
}
