package com.igexin.common.core.task;

import com.igexin.schedule.ScheduledTask;

/** A scheduled task that does its (blocking) work in one run on a worker thread (subclasses extend execute()). */
public abstract class WorkerTask extends ScheduledTask {
    protected WorkerTask(long delayMillis) {
        super(delayMillis, (byte) 0);
    }

    @Override
    public void execute() throws Exception {
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
