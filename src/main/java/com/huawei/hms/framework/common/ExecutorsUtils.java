/*
 * Builds cached thread pools whose threads are daemons named with a given prefix, so idle pool
 * threads do not hold the JVM open.
 */
package com.huawei.hms.framework.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorsUtils {

    public static ExecutorService newCachedThreadPool(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The counter belongs to this one pool and starts at 1, so a prefix "net" yields
                // thread names net1, net2 and so on.
                Thread thread = new Thread(r, name + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
