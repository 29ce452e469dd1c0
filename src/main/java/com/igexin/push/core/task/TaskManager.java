package com.igexin.push.core.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The records kept for pushed tasks, by record id. */
public final class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final Map<Long, TaskRecord> records = new ConcurrentHashMap<Long, TaskRecord>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public TaskRecord getRecord(long id) {
        return records.get(id);
    }

    public void removeRecord(TaskRecord record) {
        records.remove(record.getId(), record);
    }
}
