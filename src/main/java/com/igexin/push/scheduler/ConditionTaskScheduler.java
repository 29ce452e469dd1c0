/*
 * Finds pending push tasks whose stored conditions are now met and dispatches their messages. run
 * hands runPendingTasks to the shared thread pool. refresh either runs at once or first passes a
 * one-minute slot check kept in PushGlobals.lastSlotTime. runPendingTasks reads the global task
 * map PushGlobals.taskBeans and passes matching entries to ActionFeedbackHelper. isExpired reports
 * when six minutes have passed since the time given to setLastRunTime.
 */
package com.igexin.push.scheduler;

import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.f.schedule.ScheduledTask;
import com.igexin.push.task.Task;
import com.igexin.push.util.PushEnvironment;

import java.util.Map;

public class ConditionTaskScheduler implements ScheduledTask {
    private static ConditionTaskScheduler INSTANCE;
    private static String DEFAULT_TAG = "";
    private static final long EXPIRY_MS = 360000L;
    private long lastRunTime = 0L;

    public static ConditionTaskScheduler getInstance() {
        if (INSTANCE == null) {
            synchronized (ConditionTaskScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConditionTaskScheduler();
                }
            }
        }
        return INSTANCE;
    }

    public static void runPendingTasks() {
        // Prefix for the error log lines written by both catch blocks below.
        String str = apkmanager.stringen.v1.XorStringCodec._se_v1("").intern();
        PushLogger.filelogFormatted(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), new Object[0]);
        try {
            // Nothing is dispatched during quiet hours or while the helper reports busy; either
            // check ends the whole pass, not just one entry.
            if (PushEnvironment.isInQuietHours(System.currentTimeMillis())) {
                PushLogger.debugTagged(apkmanager.stringen.v1.XorStringCodec._se_v1("").intern(), apkmanager.stringen.v1.XorStringCodec._se_v1("").intern());
                return;
            }
            if (ActionFeedbackHelper.isBusy()) {
                return;
            }
            for (Map.Entry<String, PushTaskBean> entry : PushGlobals.taskBeans.entrySet()) {
                // Each entry has its own try, so a failing task is logged and the loop moves on to
                // the rest.
                try {
                    PushTaskBean value = entry.getValue();
                    // Only non-null beans in pending status are considered, and a task without a
                    // condition map is skipped.
                    if (value != null && value.getStatus() == PushUtils.STATUS_PENDING) {
                        String taskId = value.getTaskId();
                        Map<String, String> conditionMap = value.getConditionMap();
                        if (conditionMap == null) {
                            continue;
                        }
                        // When checkConditions accepts the map, the task's message is dispatched
                        // by its task id and message id.
                        if (ActionFeedbackHelper.checkConditions(conditionMap, taskId, value)) {
                            ActionFeedbackHelper.dispatchMessage(taskId, value.getMessageId());
                        }
                    }
                } catch (Exception e) {
                    PushLogger.logException(e);
                    PushLogger.filelogFormatted(str + e.toString(), new Object[0]);
                }
            }
            return;
        } catch (Exception e2) {
            PushLogger.logException(e2);
            PushLogger.filelogFormatted(str + e2.toString(), new Object[0]);
            return;
        }
    }

    // Allows at most one refresh per minute.
    private static boolean tryAcquireSlot() {
        long currentTimeMillis = System.currentTimeMillis();
        // A positive stored time means a slot was taken before. A new slot is granted only after
        // more than 60000 ms have passed, and the stored time then moves to now.
        if (PushGlobals.lastSlotTime > 0) {
            if (currentTimeMillis - PushGlobals.lastSlotTime > 60000) {
                PushGlobals.lastSlotTime = currentTimeMillis;
                return true;
            }
            return false;
        }
        // With no earlier slot, the stored time is set one minute back and the call is allowed.
        PushGlobals.lastSlotTime = currentTimeMillis - 60000;
        return true;
    }

    @Override
    public final void setLastRunTime(long j) {
        this.lastRunTime = j;
    }

    /**
     * A true z applies the slot check, so a refresh that gets no slot is dropped; false runs at
     * once.
     */
    public final void refresh(boolean z) {
        if (z && !tryAcquireSlot()) {
            return;
        }
        run();
    }

    @Override
    public final void run() {
        // runPendingTasks runs on the pool, not on the calling thread.
        ThreadPool.getInstance().submit(new Task() {
            @Override
            public final void execute() throws Exception {
                runPendingTasks();
            }
        }, false, true);
    }

    @Override
    public final boolean isExpired() {
        // True once more than 360000 ms (six minutes) have passed since lastRunTime; while
        // lastRunTime is still 0 it is true at once.
        return System.currentTimeMillis() - this.lastRunTime > EXPIRY_MS;
    }
}
