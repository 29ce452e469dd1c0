/*
 * Hourly housekeeping task. run clears stored feedback messages, asks the message store to
 * schedule expiry and cleanup, and resets then flushes action-feedback state. It then removes old
 * cache and sdcard files on the thread pool.
 */
package com.igexin.push.scheduler;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.core.storage.PushMessageStore;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.f.schedule.ScheduledTask;
import com.igexin.push.task.Task;
import com.igexin.push.util.FileCache;
import com.igexin.sdk.main.FeedbackImpl;

public class MaintenanceScheduler implements ScheduledTask {
    public static final String TAG = "com.igexin.push.f.c";
    private long lastRunTime = 0L;
    private static final long INTERVAL_MS = 3600000L;

    @Override
    public final void setLastRunTime(long j) {
        lastRunTime = j;
    }

    @Override
    public final void run() {
        PushLogger.filelogFormatted(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), new Object[0]);
        FeedbackImpl.getInstance().clearFeedbackMessage();
        final PushMessageStore pushMessageStore = PushMessageStore.getInstance();
        pushMessageStore.scheduleExpiry();
        final PushMessageStore pushMessageStore2 = PushMessageStore.getInstance();
        pushMessageStore2.scheduleCleanup();
        ActionFeedbackHelper.resetState();
        ActionFeedbackHelper.flushState();
        // File deletion is handed to the pool, so run returns without waiting on disk work.
        ThreadPool.getInstance().submit(new Task() {
            @Override
            public final void execute() throws Exception {
                FileCache.cleanOldCacheFiles();
                FileCache.cleanSdcardFiles();
            }
        }, false, true);
    }

    @Override
    public final boolean isExpired() {
        // Due once more than 3600000 ms (one hour) have passed since lastRunTime; true at once
        // while lastRunTime is 0.
        return System.currentTimeMillis() - lastRunTime > INTERVAL_MS;
    }
}
