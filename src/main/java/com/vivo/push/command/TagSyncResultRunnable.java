package com.vivo.push.command;

import java.util.List;

/** Tells the host app how a tag request ended: the code and the entries that went through or not. */
final class TagSyncResultRunnable implements Runnable {
    final AliasTagSyncTask task;
    final int code;
    final List<String> succeeded;
    final List<String> failed;
    final String requestId;

    TagSyncResultRunnable(AliasTagSyncTask aliasTagSyncTask, int i, List<String> list, List<String> list2, String str) {
        this.task = aliasTagSyncTask;
        this.code = i;
        this.succeeded = list;
        this.failed = list2;
        this.requestId = str;
    }

    @Override
    public final void run() {
        if (this.task.callback != null) {
            this.task.callback.onTagResult(this.task.context, this.code, this.succeeded, this.failed, this.requestId);
        }
    }
}
