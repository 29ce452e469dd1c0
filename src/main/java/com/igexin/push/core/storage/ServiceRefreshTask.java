package com.igexin.push.core.storage;

import com.igexin.push.task.Task;

/** Reads the kept session (client id, cid, session and device keys) back from the push database. */
public final class ServiceRefreshTask extends Task {
    private final PushServiceManager manager;

    public ServiceRefreshTask(PushServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.refresh();
    }
}
