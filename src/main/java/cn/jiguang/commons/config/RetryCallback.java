package cn.jiguang.commons.config;

/** The delayed refresh of a cache that RetryThrottle schedules. */
final class RetryCallback implements Runnable {
    final RefreshTask task;

    RetryCallback(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        RefreshableCache.runLoad(task.parent, task.callback);
    }
}
