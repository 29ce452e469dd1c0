package com.igexin.common.core.task;

import com.igexin.schedule.ScheduledTask;

/** A scheduled task that does its work in one run (subclasses extend execute()). */
public abstract class WorkerTask extends ScheduledTask {
    protected WorkerTask(long delayMillis) {
        super(delayMillis, (byte) 0);
    }

    @Override
    public void execute() throws Exception {
    }
}
