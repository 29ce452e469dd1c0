package com.igexin.push.core.task;

/** A record the task manager keeps under an id: the pushed task it belongs to. */
public class TaskRecord {
    private final long id;
    private final String taskId;

    public TaskRecord(long id, String taskId) {
        this.id = id;
        this.taskId = taskId;
    }

    public long getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }
}
