/*
 * Runs as a periodic singleton that, each interval, decides whether the push connection needs
 * attention. When the global stop flag is set, it refreshes and handles the stopped state.
 * Otherwise, if the network, push and service flags are all on and the environment reports expiry,
 * it replaces the client's policy with a BackoffPolicy and asks StatusCheckTask to run 100 ms
 * later. start submits the task once and sets the delay before the first run.
 */
package com.igexin.push.f.schedule;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.connect.BackoffPolicy;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.util.PushEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionCheckTask extends BaseTask {

    public static final int VERSION_CODE = 20160629;
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    public static final long WEEK_MILLIS = 604800000L; // 一周的毫秒数
    private static final String EMPTY_TEXT = "";

    private long intervalMillis;
    /**
     * Guards start so that repeated calls submit the task only once.
     */
    private AtomicBoolean scheduled;

    public ConnectionCheckTask() {
        super(WEEK_MILLIS, (byte) 0);
        // The interval is read from config once, at construction.
        this.intervalMillis = PushConfig2.connectionCheckInterval;
        this.scheduled = new AtomicBoolean(false);
        this.periodic = true;
    }

    private void scheduleAfter(long delayMillis) {
        this.setDelay(delayMillis, TimeUnit.MILLISECONDS);
    }

    private static ConnectionCheckTask getInstance() {
        return ConnectionCheckTask.SingletonHolder.getInstance();
    }

    @Override
    public final int getTypeId() {
        return 20160629;
    }

    public final void start() {
        // 确保只提交一次
        if (!this.scheduled.getAndSet(true)) {
            ThreadPool.getInstance().submit(this, false, true);
        }

        // 每间隔 intervalMillis 运行一次
        scheduleAfter(this.intervalMillis);
    }

    @Override
    public final void execute() {
        // The next run is scheduled first, so the period holds even if the checks below throw.
        scheduleAfter(this.intervalMillis);  // 每间隔 intervalMillis 运行一次

        if (PushGlobals.stopped) {
            PushLogger.debugTagged(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            ActionFeedbackHelper.refreshState();
            ActionFeedbackHelper.handleStopped();
        } else if (PushGlobals.networkAvailable && PushGlobals.pushEnabled && PushGlobals.serviceReady && PushEnvironment.isExpired()) {
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
            ClientManager clientManager = ClientManager.Holder.getInstance();
            // Only an existing, non-backoff policy on an initialized client is replaced; a null
            // policy stays null.
            if (clientManager.initialized && clientManager.policy != null && !(clientManager.policy instanceof BackoffPolicy)) {
                clientManager.policy = new BackoffPolicy();
            }

            // A 100 ms delay makes the status check run almost at once.
            StatusCheckTask.getInstance().schedule(XorStringCodec.xorTransform("").intern(), 100L);
        }

    }

    public final void scheduleWeekly() {
        // Moves the next run a week out; the next start or execute sets the delay back to the
        // interval.
        this.setDelay(604800000L, TimeUnit.MILLISECONDS);
    }

    public static final class SingletonHolder {

        /**
         * The instance is created when the holder class is initialized, which the JVM does once
         * and thread-safely.
         */
        private static final ConnectionCheckTask INSTANCE = new ConnectionCheckTask();

        private SingletonHolder() {
        }

        public static ConnectionCheckTask getInstance() {
            return INSTANCE;
        }
    }
}
