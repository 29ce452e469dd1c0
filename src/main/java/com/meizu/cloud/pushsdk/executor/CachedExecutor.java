/*
 * Provides one shared executor whose pool creates threads on demand, with no core threads and
 * effectively no upper limit, and idle threads end after 60 seconds. The SynchronousQueue holds no
 * tasks, so each task goes straight to a free thread or a new one.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedExecutor implements Executor {
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadFactoryBuilder().setNameFormat(XorStringCodec._se_v1("").intern()).build());

    /**
     * The instance is created when getInstance() first loads this holder, and class initialization
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        private static CachedExecutor instance = new CachedExecutor();
    }

    private CachedExecutor() {
    }

    public static CachedExecutor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void execute(Runnable command) {
        this.threadPool.execute(command);
    }
}
