package cn.jiguang.commons.config;

final class RefreshTask2 implements Runnable {
    final EventReporter owner;

    RefreshTask2(EventReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            EventReporter.setFlushTask(this.owner, null);
        }
        if (this.owner.flushing.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().execute(this.owner.flushTask, TaskPriority.FLUSH);
        }
    }
}
