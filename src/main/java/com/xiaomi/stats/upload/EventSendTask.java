package com.xiaomi.stats.upload;

/** Writes the cached event records to their files. */
final class EventSendTask implements Runnable {
    final EventFlushTask flushTask;

    EventSendTask(EventFlushTask flushTask) {
        this.flushTask = flushTask;
    }

    @Override
    public final void run() {
        this.flushTask.controller.flushEventCallback();
    }
}
