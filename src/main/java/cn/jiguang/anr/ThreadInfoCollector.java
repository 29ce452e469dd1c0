package cn.jiguang.anr;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jiguang.crash.UuidThreadInfo;

// The live threads at the time of an error (at most maxThreads); those whose ids are given are marked
// current and carry their stack.
class ThreadInfoCollector {
    private final ReportConfig config;

    ThreadInfoCollector(ReportConfig config) {
        this.config = config;
    }

    List<UuidThreadInfo> collect(List<Long> currentIds) {
        List<UuidThreadInfo> result = new ArrayList<>();
        Thread mainThread = Looper.getMainLooper().getThread();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (result.size() >= config.maxThreads) break;
            Thread t = e.getKey();
            boolean current = currentIds != null && currentIds.contains(t.getId());
            result.add(new UuidThreadInfo(t, current, t == mainThread,
                    current ? ErrorRecordCollector.stackOf(e.getValue(), config) : null));
        }
        return result;
    }
}
