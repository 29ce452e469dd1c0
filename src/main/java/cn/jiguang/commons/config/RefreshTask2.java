/*
 * Clears the owner's pending flush under its lock, then submits flushTask at FLUSH priority only
 * when this call switches flushing from false to true.
 */
package cn.jiguang.commons.config;

final class RefreshTask2 implements Runnable {
    final ErrorReporter owner;

    RefreshTask2(ErrorReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            ErrorReporter.clearPendingFlush(this.owner, null);
        }
        if (this.owner.flushing.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().execute(this.owner.flushTask, TaskPriority.FLUSH);
        }
    }
}
