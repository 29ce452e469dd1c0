/*
 * Builds a ThreadFactory that can name threads with a prefix plus a counter and can set their
 * priority; any option left unset keeps the Thread defaults.
 */
package com.meizu.cloud.pushsdk.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryBuilder {
    private String nameFormat;
    private Integer priority;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public ThreadFactory build() {
        // The settings are copied into locals when build runs, so later setter calls leave built
        // factories unchanged; each factory gets its own counter starting at 0.
        final String format = nameFormat;
        final Integer threadPriority = priority;
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                if (format != null) {
                    // With format "pool-", threads are named pool-0, pool-1 and so on.
                    thread.setName(format + count.getAndIncrement());
                }
                if (threadPriority != null) {
                    thread.setPriority(threadPriority);
                }
                return thread;
            }
        };
    }
}
