/*
 * Drains queued ReportEvents for ErrorReporter in bounded batches and decides how any leftover
 * events get flushed. One run takes at most 5000 events and commits them. It then requests an
 * immediate flush when 500 or more remain, otherwise schedules a delayed flush, or resets
 * loggedCount when the queue is empty. The owner's flushing flag is cleared on every exit.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;

final class QueueDrainTask implements Runnable {
    final ErrorReporter owner;

    QueueDrainTask(ErrorReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public final void run() {
        String tag = XorStringCodec._se_v1("").intern();
        owner.flushing.compareAndSet(false, true);
        try {
            ArrayList<ReportEvent> batch = new ArrayList<>();
            int drained = 0;
            ReportEvent item;
            while ((item = (ReportEvent) owner.eventQueue.poll()) != null) {
                batch.add(item);
                // queueSize is decremented once per polled event; a negative count is clamped to
                // zero further down.
                owner.queueSize.decrementAndGet();
                if (++drained >= 5000) {
                    break;
                }
            }

            if (!batch.isEmpty()) {
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + batch.size());
                ErrorReporter.commitEvents(owner, batch);
            }

            if (!owner.eventQueue.isEmpty()) {
                // flushing is cleared before asking for another flush, so the next run can claim
                // it.
                owner.flushing.set(false);
                int currentSize = owner.queueSize.get();
                if (currentSize < 0) {
                    owner.queueSize.set(0);
                    currentSize = 0;
                }
                if (currentSize >= 500) {
                    ErrorReporter.requestFlush(owner, currentSize, 0, 0L);
                } else {
                    owner.scheduleDelayedFlush();
                }
            } else {
                owner.loggedCount.set(0);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        } finally {
            owner.flushing.set(false);
        }
    }
}
