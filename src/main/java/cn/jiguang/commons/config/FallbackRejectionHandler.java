/*
 * Rejection policy for the manager's pools: a refused task is passed to the manager's fallback
 * pool when fallback is allowed; otherwise a RejectedExecutionException naming the task's class is
 * thrown. A null or shut-down executor always gets the exception, and a rejection from the
 * fallback pool itself is rethrown unchanged.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class FallbackRejectionHandler implements RejectedExecutionHandler {

    final ThreadPoolManager manager;

    /**
     * ThreadPoolManager passes false only for its scheduled pool.
     */
    private final boolean allowFallback;

    FallbackRejectionHandler(ThreadPoolManager manager, boolean allowFallback) {
        this.manager = manager;
        this.allowFallback = allowFallback;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        String tag = runnable == null
                ? XorStringCodec._se_v1("").intern()
                : runnable.getClass().getSimpleName();

        // A shut-down pool is not rerouted, so no task gets through once shutdown starts.
        if (executor == null || executor.isShutdown()) {
            throw new RejectedExecutionException(XorStringCodec._se_v1("").intern() + tag);
        }

        if (!allowFallback) {
            throw new RejectedExecutionException(XorStringCodec._se_v1("").intern() + tag);
        }

        // 被拒绝的任务转交给后备线程池执行
        try {
            ThreadPoolExecutor fallback = manager.getFallbackPool();
            fallback.execute(runnable);
        } catch (RejectedExecutionException e) {
            throw e;
        } catch (Throwable t) {
            // Other failures are wrapped, so callers catch a single exception type.
            throw new RejectedExecutionException(XorStringCodec._se_v1("").intern() + tag, t);
        }
    }
}
