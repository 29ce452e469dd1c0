/*
 * Watches for the end of quiet hours and then refreshes condition tasks without the one-minute
 * slot check. The quiet-hours flag is captured at construction and updated on each run, so a
 * transition is seen on the first run after it happens.
 */
package com.igexin.push.scheduler;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.f.schedule.ScheduledTask;
import com.igexin.push.util.PushEnvironment;

public final class QuietHoursScheduler implements ScheduledTask {
    private static QuietHoursScheduler INSTANCE;
    private boolean wasInQuietHours;
    private static final String EMPTY_TAG = "";

    private QuietHoursScheduler() {
        this.wasInQuietHours = PushEnvironment.isInQuietHours(System.currentTimeMillis());
    }

    public static QuietHoursScheduler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QuietHoursScheduler();
        }
        return INSTANCE;
    }

    @Override
    public final void setLastRunTime(long j) {
    }

    @Override
    public final void run() {
        checkQuietHoursTransition();
    }

    // Refreshes condition tasks once quiet hours have just ended.
    public final void checkQuietHoursTransition() {
        // The previous state is kept before it is overwritten, so only a change from quiet to
        // active triggers. Staying quiet, staying active or entering quiet does nothing.
        boolean z = this.wasInQuietHours;
        this.wasInQuietHours = PushEnvironment.isInQuietHours(System.currentTimeMillis());
        if (z && !this.wasInQuietHours) {
            PushLogger.debugTagged(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
            // Passing false skips tryAcquireSlot, so this refresh is not dropped because of an
            // earlier one.
            ConditionTaskScheduler.getInstance().refresh(false);
        }
    }

    @Override
    public final boolean isExpired() {
        // Reports due whenever silentDuration is non-zero, whatever the current time; with 0 it is
        // never due.
        return PushConfig2.silentDuration != 0;
    }
}
