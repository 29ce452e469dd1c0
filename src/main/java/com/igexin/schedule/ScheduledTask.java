/*
 * Base of the scheduler's work items, carrying the trigger time, status flags and an optional
 * one-shot callback. afterExecute marks a non-periodic task done, while onFailed and cancel always
 * mark it done. onComplete fires the callback only once done is set, so a periodic task never
 * triggers it from a normal run.
 */
package com.igexin.schedule;

import com.igexin.base.core.schedule.task.TaskCallback;
import com.igexin.base.core.schedule.task.TaskListener;
import com.igexin.push.connect.protocol.BaseProtocol;

import java.util.concurrent.TimeUnit;

/**
 * A unit of work for TaskScheduler. triggerTime 0 means "now"; a periodic task is queued
 * again after each run at the time its last setDelay asked for, the others are done.
 */
public abstract class ScheduledTask extends BaseProtocol {
    public static TaskScheduler scheduler;

    public volatile long triggerTime;
    public int priority;
    public final long createTime = System.currentTimeMillis();
    public int typeId;
    public Object attachment;
    public TaskListener listener;
    public volatile boolean discarded;
    public volatile boolean done;
    public volatile boolean cancelled;
    public volatile boolean failed;
    public Exception error;
    public int threadTag;
    public boolean periodic;
    protected byte state;
    private int callbackId;
    private TaskCallback callback;

    protected ScheduledTask() {
    }

    protected ScheduledTask(long delay, byte state) {
        this.state = state;
        setDelay(delay, TimeUnit.MILLISECONDS);
    }

    public abstract void execute() throws Exception;

    public int getTypeId() {
        return typeId;
    }

    /** Scheduled tasks go by their (negative) type id when the store hands them out. */
    @Override
    public int getPriority() {
        // Priority is simply the type id.
        return getTypeId();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final void setDelay(long delay, TimeUnit unit) {
        long millis = unit.toMillis(delay);
        // A zero or negative delay gives triggerTime 0, which the queue treats as due now. For
        // example, a 5 s delay stores the current time plus 5000.
        this.triggerTime = millis > 0 ? System.currentTimeMillis() + millis : 0L;
    }

    public final void setCallback(int callbackId, TaskCallback callback) {
        this.callbackId = callbackId;
        this.callback = callback;
    }

    public boolean isAsync() {
        return false;
    }

    public void beforeRun() {
    }

    public void afterExecute() {
        // Periodic tasks are left undone here, so onComplete skips their callback.
        if (!periodic) {
            done = true;
        }
    }

    public void onFailed() {
        done = true;
    }

    public void cleanup() {
    }

    public void onComplete() {
        TaskCallback cb = this.callback;
        if (cb != null && done) {
            // The callback is cleared before it is called, so a later onComplete finds it null and
            // does not call it again.
            this.callback = null;
            cb.onTaskDone(callbackId, this);
        }
    }

    public void cancel() {
        cancelled = true;
        done = true;
    }
}
