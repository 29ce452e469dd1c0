package com.igexin.base.core.schedule.task;

/** Attached to a scheduled task by whoever queued it. */
public interface TaskListener {
}
