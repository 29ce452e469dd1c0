package com.zx.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static final class Holder {
        public static final ExecutorHolder instance = new ExecutorHolder();
    }

    /** Runs the public calls' tasks in order. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Runs the event queue's tasks. */
    public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
}
