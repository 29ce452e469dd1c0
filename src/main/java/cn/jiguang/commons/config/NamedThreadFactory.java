/*
 * Creates daemon threads named from the prefix, fixed text from XorStringCodec and a per-factory
 * counter. Each thread gets its own logging uncaught-exception handler.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    /**
     * The counter starts at 1, so the first thread's name ends in 1. A rebuilt pool gets a new
     * factory and counts from 1 again.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name = this.namePrefix + XorStringCodec._se_v1("").intern() + this.threadCounter.getAndIncrement();
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(new ThreadExceptionHandler(this));
        return thread;
    }
}
