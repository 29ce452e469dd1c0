package com.zx.net;

/** Logs an error and queues it (code 10000) for the next upload. */
public class ErrorReporter {
    public static void report(Throwable e, StringBuilder where) {
        Logger2.error(e);
        EventQueue queue = EventQueue.Holder.instance;
        queue.submit(new EnqueueTask(queue, 10000, where.append(e).toString()));
    }
}
