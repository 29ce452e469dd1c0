/*
 * Keeps at most one ANR watchdog thread per process behind a shared lock. start2 launches a
 * watchdog with a 10-second interval that ignores stalls while a debugger is attached, and stop
 * interrupts it and drops it. Each ANR the watchdog finds comes back through its listener to
 * reportAnr, which wraps it as a report task for the dispatcher.
 */
package cn.jiguang.anr;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.uuid.ExceptionInfo;
import cn.jiguang.uuid.ReportMessage;

public class AnrMonitor {
    private static AnrWatchdog watchdog = null;
    private static final Object lock = new Object();

    public static void stop() {
        synchronized (lock) {
            if (watchdog != null) {
                watchdog.interrupt();
                watchdog = null;
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }
    }

    public static void start2(Context context) {
        synchronized (lock) {
            // A thread that has ended, for example after remote config switched it off, is
            // replaced rather than restarted, because a Thread cannot be started twice.
            if (watchdog == null || !watchdog.isAlive()) {
                watchdog = null;
                watchdog = new AnrWatchdog(10000L, false, new AnrWatchdog.AnrListener() {
                    @Override
                    public void onAnr(ReportMessage message) {
                        AnrMonitor.reportAnr(message);
                    }
                }, context);
                watchdog.start();
                return;
            }
            Logger2.debug("", XorStringCodec._se_v1("").intern());
        }
    }

    private static void reportAnr(ReportMessage message) {
        ExceptionInfo info = new ExceptionInfo();
        info.setType(XorStringCodec._se_v1("").intern());
        ReportDispatcher.getInstance().submit(new ReportTask(info, message, message.getTime(), true));
    }
}
