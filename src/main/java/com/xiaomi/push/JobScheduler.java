package com.xiaomi.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

/** Runs jobs by id on one background thread: once after a delay, or again and again at an interval. */
public final class JobScheduler {
    /** A job; {@link #id()} names it, and one job of a name is scheduled at a time. */
    public static abstract class Job implements Runnable {
        public abstract String id();
    }

    private static volatile JobScheduler instance;

    private final Handler handler;
    private final HashMap<String, Runnable> jobs = new HashMap<>();

    private JobScheduler() {
        HandlerThread thread = new HandlerThread("stats-jobs");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public static JobScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (JobScheduler.class) {
                if (instance == null) {
                    instance = new JobScheduler();
                }
            }
        }
        return instance;
    }

    /** Runs the job once after delay seconds; false when a job of its name is already waiting. */
    public final synchronized boolean schedule(final Job job, int delay) {
        final String id = job.id();
        if (this.jobs.containsKey(id)) {
            return false;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (JobScheduler.this) {
                    JobScheduler.this.jobs.remove(id);
                }
                job.run();
            }
        };
        this.jobs.put(id, runnable);
        this.handler.postDelayed(runnable, delay * 1000L);
        return true;
    }

    /** Runs the job every interval seconds, first after delay seconds; false when a job of its name is there. */
    public final synchronized boolean scheduleRepeating(final Job job, final int interval, int delay) {
        final String id = job.id();
        if (this.jobs.containsKey(id)) {
            return false;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (JobScheduler.this) {
                    if (JobScheduler.this.jobs.get(id) != this) {
                        return;
                    }
                    JobScheduler.this.handler.postDelayed(this, interval * 1000L);
                }
                job.run();
            }
        };
        this.jobs.put(id, runnable);
        this.handler.postDelayed(runnable, delay * 1000L);
        return true;
    }

    /** Drops the job of this name. */
    public final synchronized void cancel(String id) {
        Runnable runnable = this.jobs.remove(id);
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
    }
}
