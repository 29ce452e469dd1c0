package com.igexin.net.transport;

import com.igexin.core.kit.common.BaseCodec;
import com.igexin.schedule.ScheduledTask;

/**
 * The base of the connection's worker tasks (connector b, reader e, writer g), each run on
 * a thread of its own: work() is the body, stop() asks it to stop, onEnded() reports how it ended
 * through status (a: running/ok, b: failed with errorMessage, c: cancelled), once; finished is set once the body is over.
 */
public abstract class SocketWorker extends ScheduledTask {
    public enum Status {
        a, b, c
    }

    protected final BaseCodec codec;
    protected volatile boolean running = true;
    public volatile boolean finished;
    public volatile Status status = Status.a;
    protected volatile String errorMessage;
    private boolean reported;

    protected SocketWorker(int id, BaseCodec codec) {
        this.typeId = id;
        this.codec = codec;
    }

    public void onEnded() {
    }

    public void work() throws Exception {
    }

    public abstract int workerTypeId();

    public abstract void stop();

    @Override
    public final int getTypeId() {
        return workerTypeId();
    }

    @Override
    public final boolean isAsync() {
        return true;
    }

    @Override
    public final void execute() throws Exception {
        work();
    }

    @Override
    public final void onComplete() {
        if (done) {
            report();
        }
    }

    /** onEnded() once, however the scheduler gets to the end of the task. */
    private synchronized void report() {
        if (!reported) {
            reported = true;
            onEnded();
        }
    }

    @Override
    public final void onFailed() {
        super.onFailed();
        finished = true;
        if (status != Status.c) {
            status = Status.b;
            errorMessage = String.valueOf(error);
        }
        report();
    }
}
