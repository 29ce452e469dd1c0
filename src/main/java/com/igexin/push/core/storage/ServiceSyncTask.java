package com.igexin.push.core.storage;

import com.igexin.push.task.Task;

/** Brings the session globals in line with the values current when it runs. */
public final class ServiceSyncTask extends Task {
    private final PushServiceManager manager;

    public ServiceSyncTask(PushServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.syncState();
    }
}
