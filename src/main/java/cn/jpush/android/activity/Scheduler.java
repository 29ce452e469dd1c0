/*
 * Keeps at most one pending countdown. run cancels the previous Runnable before it stores the new
 * one in tick, and run and cancel both lock on the instance. The handler is bound to the main
 * looper, so every callback runs on the main thread.
 */
package cn.jpush.android.activity;

import android.os.Handler;
import android.os.Looper;

// A countdown on the main thread: ticks every interval and, once the whole time has passed,
// calls the task (onTrigger for schedule, onFinish for start). cancel stops it.
public class Scheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public abstract static class SchedulerTask {
        public void onTick(long remaining) {
        }

        public void onTrigger() {
        }

        public void onFinish() {
        }
    }

    public void schedule(final SchedulerTask task, long delay, long interval) {
        run(task, delay, interval, true);
    }

    public void start(final SchedulerTask task, long total, long interval) {
        run(task, total, interval, false);
    }

    private synchronized void run(final SchedulerTask task, long total, final long interval, final boolean trigger) {
        // Drops any countdown still pending, so a second schedule or start replaces the first.
        cancel();
        final long end = System.currentTimeMillis() + Math.max(total, 0);
        // With no positive interval, the whole time is one step; Math.max(total, 1) keeps the step
        // positive.
        final long step = interval > 0 ? interval : Math.max(total, 1);
        tick = new Runnable() {
            @Override
            public void run() {
                long remaining = end - System.currentTimeMillis();
                if (remaining <= 0) {
                    synchronized (Scheduler.this) {
                        // Cleared before the callback so that a schedule made inside onTrigger or
                        // onFinish keeps its new tick.
                        tick = null;
                    }
                    if (trigger) {
                        task.onTrigger();
                    } else {
                        task.onFinish();
                    }
                    return;
                }
                task.onTick(remaining);
                // The last wait is cut to what remains. With total 2500 and interval 1000, ticks
                // come at 1500 and 500 remaining, and the finish comes 500 later.
                handler.postDelayed(this, Math.min(step, remaining));
            }
        };
        handler.postDelayed(tick, Math.min(step, Math.max(total, 0)));
    }

    public synchronized void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
