package cn.jiguang.util;

import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.task.TaskExecutor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lightweight debounce scheduler — replace quick-fire duplicate tasks with the latest one.
 *
 * Same key within delayMs only executes the last-submitted task.
 */
public class TaskScheduler {

    private static volatile Handler mainHandler;
    private static final AtomicInteger sequence = new AtomicInteger(0);
    private static final ConcurrentHashMap<String, ScheduledTask> pendingTasks
            = new ConcurrentHashMap<>(32);

    private TaskScheduler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static class InstanceHolder {
        private static final TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Debounce schedule: replaces pending tasks with same key.
     *
     * @param key      unique task identifier; same key overwrites previous task
     * @param task     the task to execute after the delay
     * @param delayMs  delay in milliseconds
     */
    public void schedule(String key, Runnable task, long delayMs) {
        if (task == null || key == null) return;

        ScheduledTask scheduled = pendingTasks.compute(key, (k, old) -> {
            if (old != null) {
                mainHandler.removeCallbacks(old);
            }
            return new ScheduledTask(task, key);
        });

        mainHandler.postDelayed(scheduled, delayMs);
    }

    /**
     * Cancel a pending task.
     */
    public boolean cancel(String key) {
        ScheduledTask task = pendingTasks.remove(key);
        if (task != null) {
            task.cancel();
            mainHandler.removeCallbacks(task);
            return true;
        }
        return false;
    }

    /**
     * Check if a task is pending.
     */
    public boolean hasTask(String key) {
        return pendingTasks.containsKey(key);
    }

    private static class ScheduledTask implements Runnable {
        private final Runnable task;
        private final String key;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        ScheduledTask(Runnable task, String key) {
            this.task = task;
            this.key = key;
        }

        void cancel() {
            cancelled.set(true);
        }

        @Override
        public void run() {
            try {
                if (!cancelled.get()) {
                    TaskExecutor.execute(XorStringCodec._se_v1("").intern(), () -> task.run());
                }
            } finally {
                pendingTasks.remove(key, this);
            }
        }
    }
}
