package com.meizu.cloud.pushsdk.common.task.executor;

import com.meizu.cloud.pushsdk.executor.CachedExecutor;

// Runs work off the calling thread.
public class BackgroundExecutor {

    public static void execute(Runnable task) {
        CachedExecutor.getInstance().execute(task);
    }
}
