/*
 * Keeps persisted launch counters in preferences and turns them into a count report.
 * handleBundle() is the entry point: in the main process StartCounter bumps a start count once per
 * start id, while in any other process SessionCounter bumps a launch count once per start id and
 * an active count at most once per session when the bundle carries a new launch value.
 * scheduleReport(), called from ReportManager, runs a task that combines the three counters,
 * resets them and sends the result. The counters and their once-per-id guards are static, so they
 * last for the life of the process.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.anr.RemoteConfig;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.report.count.CountReport;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppUtils;

import org.json.JSONObject;

public class StatReporter {

    public static class SessionCounter {
        private static boolean hasPendingSessionTime;
        private static long startTime;
        private static long startId = 0;
        private static long lastLaunch = 0;

        public static long getStartTime() {
            return startTime;
        }

        static void checkStart(Context context) {
            initSession(context);
        }

        private static void saveLaunchCount(Context context, int launch) {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (SessionCounter.class) {
                String str = XorStringCodec._se_v1("").intern();
                Logger2.debug(str, tag + launch);
                PrefsStore.put(context, Setting.intOption02().setValue(Integer.valueOf(launch)));
            }
        }

        /**
         * Static synchronized methods lock SessionCounter.class, the same monitor as the save
         * blocks, so a read and a write of these counters do not interleave.
         */
        private static synchronized int loadLaunchCount(Context context) {
            return PrefsStore.get(context, Setting.intOption02()).intValue();
        }

        private static void saveActiveCount(Context context, int count) {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (SessionCounter.class) {
                String str = XorStringCodec._se_v1("").intern();
                Logger2.debug(str, tag + count);
                PrefsStore.put(context, Setting.intOption03().setValue(Integer.valueOf(count)));
            }
        }

        private static synchronized int loadActiveCount(Context context) {
            return PrefsStore.get(context, Setting.intOption03()).intValue();
        }

        /**
         * Skips the main process. A positive launch value that differs from the last one seen,
         * loaded from preferences on first use, is stored; the active count then grows by one only
         * if a session has started and none has been counted yet, and only initSession() clears
         * that flag.
         */
        private static synchronized void handleLaunch(Context context, Bundle bundle) {
            if (AppUtils.isMainProcess(context)) {
                return;
            }
            initSession(context);
            long currentLaunch = bundle.getLong(XorStringCodec._se_v1("").intern(), 0L);
            if (currentLaunch > 0) {
                if (lastLaunch == 0) {
                    lastLaunch = PrefsStore.get(context, Setting.settingLong08()).longValue();
                }
                if (lastLaunch != currentLaunch) {
                    lastLaunch = currentLaunch;
                    PrefsStore.put(context, Setting.settingLong08().setValue(Long.valueOf(currentLaunch)));
                    if (startId == 0 || hasPendingSessionTime) {
                        return;
                    }
                    hasPendingSessionTime = true;
                    saveActiveCount(context, loadActiveCount(context) + 1);
                }
            }
        }

        /**
         * Starts a session while startId is zero: records the start id and time, bumps the launch
         * count and clears the pending flag; once a non-zero id is stored, later calls do nothing.
         */
        private static synchronized void initSession(Context context) {
            if (AppUtils.isMainProcess(context)) {
                return;
            }
            if (startId == 0) {
                startId = JCoreManager.getStartId(context);
                startTime = System.currentTimeMillis();
                saveLaunchCount(context, loadLaunchCount(context) + 1);
                hasPendingSessionTime = false;
            }
        }
    }

    public static class StartCounter {
        private static long sessionId = 0;

        static void onStart(Context context) {
            recordStart(context);
        }

        /**
         * Counts one start per start id, and only in the main process, the opposite process choice
         * from SessionCounter.
         */
        private static synchronized void recordStart(Context context) {
            if (!AppUtils.isMainProcess(context)) {
                return;
            }
            if (sessionId == 0) {
                sessionId = JCoreManager.getStartId(context);
                saveStartCount(context, loadStartCount(context) + 1);
            }
        }

        private static void saveStartCount(Context context, int count) {
            String tag = XorStringCodec._se_v1("").intern();
            synchronized (StartCounter.class) {
                String str = XorStringCodec._se_v1("").intern();
                Logger2.debug(str, tag + count);
                PrefsStore.put(context, Setting.intOption01().setValue(Integer.valueOf(count)));
            }
        }

        private static synchronized int loadStartCount(Context context) {
            return PrefsStore.get(context, Setting.intOption01()).intValue();
        }
    }

    public static void scheduleReport(final Context context, final long lastReportTime, final long reportInterval) {
        Runnable reportTask = new Runnable() {
            private int compute() {
                int launch;
                int active;
                int start = StartCounter.loadStartCount(context);
                int launch2 = SessionCounter.loadLaunchCount(context);
                int active2 = SessionCounter.loadActiveCount(context);
                // Example: start 3, launch 2 and active 1 give a total of 4.
                int total = start + launch2 - active2;
                String tag = XorStringCodec._se_v1("").intern();
                Logger2.debug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(start).append(XorStringCodec._se_v1("").intern()).append(launch2).append(XorStringCodec._se_v1("").intern()).append(active2).append(XorStringCodec._se_v1("").intern()).append(total).toString());
                // If the current session began at least one interval after the last report, it is
                // held back from this total (4 becomes 3) and all three counters are reset to 1 so
                // it counts next time; otherwise all are reset to 0. In the main process startTime
                // stays 0, so for any positive last report time this branch is not taken.
                if (SessionCounter.getStartTime() - lastReportTime >= reportInterval) {
                    int total2 = total - 1;
                    Logger2.debug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(total2).toString());
                    launch = 1;
                    total = total2;
                    active = 1;
                } else {
                    launch = 0;
                    active = 0;
                }
                StartCounter.saveStartCount(context, launch);
                SessionCounter.saveLaunchCount(context, active);
                SessionCounter.saveActiveCount(context, active);
                return total;
            }

            // Computes the total and sends it as a CountReport under a fixed tag; the work runs on
            // TaskExecutor, not in the caller.
            @Override
            public void run() {
                int count = compute();
                CountReport countReport = new CountReport(context);
                countReport.setCount(count);
                JSONObject data = countReport.toJson();
                String tag = XorStringCodec._se_v1("").intern();
                Logger2.debug(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(data.toString()).toString());
                SessionController.reportJsonWithTag(context, data, XorStringCodec._se_v1("").intern());
            }
        };
        TaskExecutor.execute(XorStringCodec._se_v1("").intern(), reportTask);
    }

    public static void handleBundle(Context context, Bundle bundle) {
        // Does nothing while the remote switch is off; both counters are then tried, and each
        // returns early in the process type it does not serve.
        if (!RemoteConfig.isEnabled()) {
            return;
        }
        StartCounter.onStart(context);
        SessionCounter.checkStart(context);
        SessionCounter.handleLaunch(context, bundle);
    }
}
