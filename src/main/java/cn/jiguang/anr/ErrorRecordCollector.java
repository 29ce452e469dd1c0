/*
 * Converts a Throwable and its cause chain into ErrorRecords, one per link, using the ReportConfig
 * limits for stack depth and the in-app prefix. ReportTask links also carry their ExceptionInfo
 * and main-thread id; other links leave both null.
 */
package cn.jiguang.anr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jiguang.uuid.ErrorRecord;
import cn.jiguang.uuid.ExceptionInfo;
import cn.jiguang.uuid.StackFrame;
import cn.jiguang.uuid.StackTrace;

// Turns an error and its causes into records, outermost first; an ANR (ReportTask) keeps its kind.
class ErrorRecordCollector {
    private final ReportConfig config;

    ErrorRecordCollector(ReportConfig config) {
        this.config = config;
    }

    static StackTrace stackOf(StackTraceElement[] elements, ReportConfig config) {
        List<StackFrame> frames = new ArrayList<>();
        if (elements != null) {
            int end = Math.min(elements.length, config.maxFrames);
            // Keeps only the first maxFrames elements and adds them in reverse, so the throwing
            // frame ends up last. For example, 150 elements with maxFrames 100 keep elements 99
            // down to 0.
            for (int i = end - 1; i >= 0; i--) {
                frames.add(StackFrame.of(elements[i], config.inAppPrefix));
            }
        }
        return new StackTrace(frames);
    }

    List<ErrorRecord> collect(Throwable th) {
        List<ErrorRecord> records = new ArrayList<>();
        Set<Throwable> seen = new HashSet<>();
        Throwable t = th;
        // seen stops cause cycles: a Throwable already visited makes add return false, which ends
        // the loop.
        while (t != null && seen.add(t)) {
            ExceptionInfo info = t instanceof ReportTask ? ((ReportTask) t).getExceptionInfo() : null;
            Long threadId = t instanceof ReportTask ? ((ReportTask) t).getThread().getId() : null;
            Package pkg = t.getClass().getPackage();
            records.add(new ErrorRecord(t.getClass().getSimpleName(), t.getMessage(),
                    pkg == null ? null : pkg.getName(), threadId, stackOf(t.getStackTrace(), config), info));
            t = t.getCause();
        }
        return records;
    }
}
