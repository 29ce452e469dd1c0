/*
 * Wraps an ANR as a RuntimeException carrying the watchdog's ExceptionInfo, the detection time and
 * a source flag. Its stack trace is the main thread's, captured in the constructor, so
 * ErrorRecordCollector reports where the main thread stood rather than where the watchdog ran.
 */
package cn.jiguang.anr;

import android.os.Looper;

import cn.jiguang.uuid.ExceptionInfo;
import cn.jiguang.uuid.ReportMessage;

// An ANR as a reportable error: the main thread's stack at the time the watchdog noticed it.
public class ReportTask extends RuntimeException {
    private final ExceptionInfo exceptionInfo;
    private final long time;
    private final boolean fromWatchdog;
    private final Thread thread;

    public ReportTask(ExceptionInfo info, ReportMessage message, long time, boolean fromWatchdog) {
        // A null message leaves the exception message null.
        super(message == null ? null : message.getMessage());
        this.exceptionInfo = info;
        this.time = time;
        this.fromWatchdog = fromWatchdog;
        this.thread = Looper.getMainLooper().getThread();
        setStackTrace(thread.getStackTrace());
    }

    public ExceptionInfo getExceptionInfo() {
        return exceptionInfo;
    }

    public Thread getThread() {
        return thread;
    }

    public long getTime() {
        return time;
    }

    public boolean isFromWatchdog() {
        return fromWatchdog;
    }
}
