package com.igexin.push.f.schedule;

import com.igexin.schedule.ScheduledTask;

/** A scheduled task created with its first delay (ms); periodic ones set the next delay each run. */
public abstract class BaseTask extends ScheduledTask {
    protected BaseTask() {
    }

    protected BaseTask(long delayMillis, byte state) {
        super(delayMillis, state);
    }
}
