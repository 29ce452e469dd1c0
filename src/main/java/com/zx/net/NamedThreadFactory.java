/*
 * Supplies the threads for the dispatcher.
 */
package com.zx.net;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public final Dispatcher dispatcher;

    public NamedThreadFactory(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "ZxNet Dispatcher");
        // Each thread is named "ZxNet Dispatcher" and is non-daemon, so a thread still running
        // keeps the JVM from exiting.
        t.setDaemon(false);
        return t;
    }
}
