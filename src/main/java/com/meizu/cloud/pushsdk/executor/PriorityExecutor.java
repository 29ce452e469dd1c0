/*
 * Provides one shared executor that runs tasks one at a time, in submission order, on a single
 * thread. Its thread factory is set to priority 10, the Java maximum. Extra tasks wait in an
 * unbounded queue.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor implements Executor {
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactoryBuilder().setPriority(Integer.valueOf(10)).setNameFormat(XorStringCodec._se_v1("").intern()).build());

    /**
     * The instance is created on first use of getInstance(), and class initialization makes that
     * thread-safe.
     */
    private static class InstanceHolder {
        private static PriorityExecutor instance = new PriorityExecutor();
    }

    private PriorityExecutor() {
    }

    public static PriorityExecutor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void execute(Runnable command) {
        this.threadPool.execute(command);
    }
}
