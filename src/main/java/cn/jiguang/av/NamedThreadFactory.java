/*
 * Creates daemon threads named prefix-1, prefix-2 and so on, with one counter for all threads this
 * factory makes.
 */
package cn.jiguang.av;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Names the threads of a pool after a prefix.
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
        // Daemon threads do not keep the process alive.
        t.setDaemon(true);
        return t;
    }
}
