package com.getui.gtc.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs scheduled work one piece at a time on a background thread, in the order given. */
public final class ScheduleQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gtc-schedule");
            t.setDaemon(true);
            return t;
        }
    });

    private ScheduleQueue() {
    }

    public static ScheduleQueue getInstance() {
        return Holder.instance;
    }

    public void addSchedule(Runnable task) {
        executor.execute(task);
    }

    static final class Holder {
        static final ScheduleQueue instance = new ScheduleQueue();
    }
}
