package cn.jiguang.appinfo2;

import android.content.Context;

import cn.jiguang.task.TaskExecutor;

// Decides whether a periodic sync is due: when the last one is younger than the interval, the retry
// task is scheduled for the moment it falls due and true is returned (skip now).
public class RetryScheduler {
    public static boolean scheduleRetry(Context context, boolean firstSync, long now, long lastSyncTime,
                                        long intervalMillis, String tag, Runnable retryTask) {
        long age = now - lastSyncTime;
        if (firstSync || lastSyncTime <= 0 || age < 0 || age >= intervalMillis) {
            return false;
        }
        if (retryTask != null) {
            TaskExecutor.executeDelayed(tag, retryTask, intervalMillis - age);
        }
        return true;
    }
}
