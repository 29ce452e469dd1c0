/*
 * Starts the report work on one daemon thread. startTasks schedules the info reporter every 12
 * hours and queues three one-shot jobs behind its first run. onResultCode stops or restarts that
 * periodic report. Both methods are synchronized on Runner, and a non-null infoFuture marks the
 * periodic report as live.
 */
package com.getui.gtc.report;

import com.getui.gtc.dyc.NetHelper;
import com.getui.gtc.logupload.LogUploader;
import com.getui.gtc.logupload.Logger2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Starts the report tasks: the info report every 12 hours, pending events, the log upload and the network check. */
public final class TaskBootstrap {
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, or 12 hours; the same value is also passed as the
     * log-upload request timeout.
     */
    static final long INFO_PERIOD_MILLIS = 43_200_000L;

    private TaskBootstrap() {
    }

    /** A report field: never null, without line breaks. */
    public static String sanitize(String value) {
        // Line breaks become spaces before trimming, so " a\nb\r " gives "a b", and null gives "".
        return value == null ? "" : value.replace('\n', ' ').replace('\r', ' ').trim();
    }

    public static final class Runner {
        private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gtc-report");
                t.setDaemon(true);
                return t;
            }
        });
        private static final InfoReporter infoReporter = new InfoReporter();
        private static ScheduledFuture<?> infoFuture;

        private Runner() {
        }

        public static synchronized void startTasks() {
            // Repeat calls do nothing while the periodic report is live, so the one-shot jobs are
            // not queued twice.
            if (infoFuture != null) {
                return;
            }
            infoFuture = executor.scheduleAtFixedRate(infoReporter, 0, INFO_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
            executor.execute(new UploadTask());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures are caught and logged here, so they never reach the executor
                        // thread.
                        LogUploader.start(NetHelper.requestByTimeout(INFO_PERIOD_MILLIS, null));
                    } catch (Throwable e) {
                        Logger2.error(e);
                    }
                }
            });
            executor.execute(new NetworkCheckTask());
        }

        /**
         * The host's mode: 0 stops the periodic reports, any other value starts them again.
         */
        public static synchronized void onResultCode(int mode) {
            if (mode == 0) {
                if (infoFuture != null) {
                    // Cancels without interrupting a run in progress. Clearing the field lets a
                    // later non-zero mode start everything again, one-shot jobs included.
                    infoFuture.cancel(false);
                    infoFuture = null;
                }
            } else {
                startTasks();
            }
        }
    }
}
