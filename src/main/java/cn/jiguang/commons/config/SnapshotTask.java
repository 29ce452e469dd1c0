/*
 * Callable that logs its task id each time it runs and returns a new ExpiringValue with stamp and
 * retryCount set to zero, so each caller gets its own blank value.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** 返回字段清零的 ExpiringValue 的 Callable。 */
final class SnapshotTask implements java.util.concurrent.Callable {
    final FrequencyLimiter reporter;
    final int taskId;

    SnapshotTask(FrequencyLimiter reporter, int taskId) {
        this.reporter = reporter;
        this.taskId = taskId;
    }

    @Override
    public final Object call() {
        String message = XorStringCodec._se_v1("").intern() + taskId;
        Logger3.log(XorStringCodec._se_v1("").intern(), message);
        ExpiringValue ev = new ExpiringValue();
        ev.stamp = 0L;
        ev.retryCount = 0;
        return ev;
    }
}
