/*
 * Detects application-not-responding states with a heartbeat: a background thread hands a reset
 * task to its clock source, sleeps one interval, and treats a still-nonzero tick count as a stall.
 * A stall counts only when ActivityManager lists this app's own process as not responding, and it
 * is then passed once to the listener. The tick counter and the reported flag are shared between
 * the watchdog thread and the reset task, which is why both are atomic. The loop ends when the
 * thread is interrupted or when remote config turns the feature or the SDK off.
 */
package cn.jiguang.anr;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.task.Task;
import cn.jiguang.control3.Logger2;
import cn.jiguang.uuid.ReportMessage;
import cn.jiguang.util.AppUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class AnrWatchdog extends Thread {

    public interface AnrListener {

        void onAnr(ReportMessage message);
    }

    private final AnrListener listener;
    private final long intervalMs;
    private final AtomicLong ticks = new AtomicLong(0);
    /**
     * Set after a stall is handled so that it is reported at most once; only the reset task clears
     * it, so a new report needs the stalled thread to recover first.
     */
    private final AtomicBoolean reported = new AtomicBoolean(false);
    private final boolean allowDebugger;
    private final Context context;
    private final ClockSource clock;
    /**
     * When this runs, the receiving thread is responsive again; clearing both values lets the next
     * cycle post a fresh task and allows a later stall to be reported.
     */
    private final Task reportCallback = new Task() {
        @Override
        public void run() {
            ticks.set(0);
            reported.set(false);
        }
    };

    AnrWatchdog(long intervalMs, boolean allowDebugger, AnrListener listener, Context context) {
        this(intervalMs, allowDebugger, listener, new DefaultClock(), context);
    }

    AnrWatchdog(long intervalMs, boolean allowDebugger, AnrListener listener, ClockSource clock, Context context) {
        this.allowDebugger = allowDebugger;
        this.listener = listener;
        this.intervalMs = intervalMs;
        this.clock = clock;
        this.context = context;
    }

    /**
     * Returns true only when some entry has condition 2 and a process name equal to this process's
     * name or the package name. A missing context, service or process name, a thrown query, or a
     * null or empty list all give false.
     */
    private boolean isAnrDetected() {
        String tag = XorStringCodec._se_v1("").intern();
        if (this.context == null) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
            return false;
        } else {
            ActivityManager manager = (ActivityManager) this.context.getSystemService(XorStringCodec._se_v1("").intern());
            if (manager == null) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return false;
            } else {
                List<ProcessErrorStateInfo> processes;
                try {
                    processes = manager.getProcessesInErrorState();
                } catch (Throwable e) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(XorStringCodec._se_v1("").intern()).append(e.getMessage());
                    Logger2.warn(tag, stringBuilder.toString());
                    return false;
                }
                if (processes != null) {
                    if (!processes.isEmpty()) {
                        String packageName = this.context.getPackageName();
                        String cp = AppUtils.getProcessName(this.context);
                        if (cp == null) {
                            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                            return false;
                        }
                        Iterator<ProcessErrorStateInfo> it = processes.iterator();
                        while (it.hasNext()) {
                            ProcessErrorStateInfo info = it.next();
                            if (info != null) {
                                StringBuilder stringBuilder2 = new StringBuilder();
                                stringBuilder2.append(XorStringCodec._se_v1("").intern()).append(info.condition).append(XorStringCodec._se_v1("").intern()).append(info.processName).append(XorStringCodec._se_v1("").intern()).append(info.shortMsg);
                                Logger2.debug(tag, stringBuilder2.toString());
                                // 2 is NOT_RESPONDING; only this app's own processes count
                                if (info.condition != 2) {
                                    continue;
                                } else if (!(TextUtils.equals(info.processName, cp) || TextUtils.equals(info.processName, packageName))) {
                                    continue;
                                }
                                return true;
                            }
                        }
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return false;
                    }
                }
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                return false;
            }
        }
    }

    @Override
    public void run() {
        setName(XorStringCodec._se_v1("").intern());
        long waitTime = this.intervalMs;
        while (!isInterrupted()) {
            boolean enabled = RemoteConfig.isEnabled();
            String tag = XorStringCodec._se_v1("").intern();
            // Checked before every cycle, so switching the feature off remotely stops the thread
            // for good; start2 then has to build a new one.
            if (!enabled || !RemoteConfig.isSdkEnabled(this.context)) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                break;
            }
            // Post the reset callback once per cycle; if it has not run after the sleep, the main thread is blocked
            boolean needPost = this.ticks.get() == 0;
            // Ticks count elapsed milliseconds. With the 10000 ms interval, an unanswered task
            // leaves 10000 after one sleep and 20000 after two, and no new task is posted until
            // the old one runs.
            this.ticks.addAndGet(waitTime);
            if (needPost) {
                this.clock.post(this.reportCallback);
            }
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared; stop() relies on this interrupt
                // to end the thread.
                Thread.currentThread().interrupt();
                Logger2.warn(tag, String.format(XorStringCodec._se_v1("").intern(), e.getMessage()));
                return;
            }
            if (this.ticks.get() != 0 && !this.reported.get()) {
                // With a debugger attached, the stall is marked reported without notifying anyone,
                // so breakpoints do not produce ANR reports until the reset task runs.
                if (!this.allowDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                } else {
                    if (!RemoteConfig.isEnabled() || !RemoteConfig.isSdkEnabled(this.context)) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    if (!isAnrDetected()) {
                        // Going straight to the next cycle leaves reported false, so the system
                        // state is queried again after each further interval while the stall
                        // lasts.
                        continue;
                    }
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(XorStringCodec._se_v1("").intern()).append(this.intervalMs).append(XorStringCodec._se_v1("").intern());
                    ReportMessage report = new ReportMessage(stringBuilder.toString(), this.clock.now());
                    this.listener.onAnr(report);
                    waitTime = this.intervalMs;
                }
                this.reported.set(true);
            }
        }
    }
}
