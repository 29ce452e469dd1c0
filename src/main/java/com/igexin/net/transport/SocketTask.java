package com.igexin.net.transport;

import com.igexin.core.kit.common.BaseCodec;
import com.igexin.schedule.ScheduledTask;

/**
 * A packet to send: run, it joins the connection's outbox for the writer. A task with a
 * timeout (seconds) and a checker waits in the connection's pending list after it is sent.
 */
public class SocketTask extends ScheduledTask {
    /** Decides when a sent task has waited too long for its answer. */
    public interface TimeoutChecker {
        boolean isTimedOut(long now, SocketTask task);

        long remaining(long now, SocketTask task);

        void onTimeout();
    }

    public final String url;
    public final BaseCodec codec;
    public Object payload;
    public int timeout;
    public TimeoutChecker timeoutChecker;
    public long startTime;

    public SocketTask(String url, BaseCodec codec) {
        this.url = url;
        this.codec = codec;
    }

    @Override
    public void execute() throws Exception {
        ConnectionManager.getInstance().enqueue(this);
    }

    public void finish() {
        done = true;
    }
}
