package com.xiaomi.stats.upload;

/** Writes the cached perf records to their files. */
final class PerfSendTask implements Runnable {
    final PerfFlushTask flushTask;

    PerfSendTask(PerfFlushTask flushTask) {
        this.flushTask = flushTask;
    }

    @Override
    public final void run() {
        this.flushTask.controller.flushPerfCallback();
    }
}
