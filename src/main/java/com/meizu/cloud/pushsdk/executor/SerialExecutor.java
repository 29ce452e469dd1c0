/*
 * Provides one shared executor that runs tasks one after another, in submission order, on a single
 * thread. Later tasks wait in an unbounded queue, and because core and maximum size are both 1, no
 * two tasks ever run at once.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor implements Executor {
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactoryBuilder().setNameFormat(XorStringCodec._se_v1("").intern()).build());

    /**
     * Created lazily when getInstance() first touches this holder.
     */
    private static class InstanceHolder {
        private static SerialExecutor instance = new SerialExecutor();
    }

    private SerialExecutor() {
    }

    public static SerialExecutor getInstance() {
        return SerialExecutor.InstanceHolder.instance;
    }

    @Override
    public void execute(Runnable command) {
        this.threadPool.execute(command);
    }
}
