package com.igexin.base.core.schedule.task;

/** Told when a scheduled task has run. */
public interface TaskCallback {
    void onTaskDone(int callbackId, Object task);
}
