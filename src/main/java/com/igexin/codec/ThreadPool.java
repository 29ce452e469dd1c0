package com.igexin.codec;

import com.igexin.core.kit.common.BaseCodec;
import com.igexin.net.transport.SocketTask;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.protocol.BasePacket;
import com.igexin.schedule.ScheduledTask;
import com.igexin.schedule.TaskScheduler;

/**
 * The push part's task facade over TaskScheduler: tasks are submitted, run now or queued
 * by time; packets are sent as SocketTasks. Also hands the codecs the shared default key.
 */
public class ThreadPool extends TaskScheduler {
    private static volatile ThreadPool instance;
    public String key;

    protected ThreadPool() {
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public static ThreadPool prepare() {
        ThreadPool pool = getInstance();
        pool.key = PushGlobals.cipherKey;
        return pool;
    }

    public static ThreadPool preparePacket() {
        return prepare();
    }

    /** Starts the scheduler (alarms, receivers, its loop) once there is a context. */
    public final void start() {
        if (PushGlobals.appContext != null) {
            startScheduler(PushGlobals.appContext);
        }
    }

    public final boolean submit(ScheduledTask task) {
        return submitTask(task, false, false);
    }

    public final boolean submit(ScheduledTask task, boolean runNow, boolean urgent) {
        return submitTask(task, runNow, urgent);
    }

    public final boolean execute(ScheduledTask task, boolean runNow, boolean urgent) {
        return submitTask(task, runNow, urgent);
    }

    public final boolean execute(ScheduledTask task, boolean urgent) {
        return submitTask(task, false, urgent);
    }

    public final boolean addTask(ScheduledTask task, boolean runNow, boolean urgent) {
        return submitTask(task, runNow, urgent);
    }

    public final boolean remove(ScheduledTask task) {
        task.cancel();
        return this.taskQueue.remove(task);
    }

    /** Drops every queued packet that was not sent yet. */
    public final void cancelAll() {
        for (Object task : this.taskQueue.snapshot()) {
            if (task instanceof SocketTask) {
                remove((ScheduledTask) task);
            }
        }
    }

    /** Wakes the scheduler's loop so it hands on what was enqueued. */
    public final void wakeUp() {
        interruptLoop();
    }

    public final SocketTask send(String url, BaseCodec codec, BasePacket packet) {
        return send(url, codec, packet, 0, null);
    }

    public final SocketTask send(String url, BaseCodec codec, BasePacket packet, int timeout, SocketTask.TimeoutChecker checker) {
        SocketTask task = new SocketTask(url, codec);
        task.payload = packet;
        task.timeout = timeout;
        task.timeoutChecker = checker;
        return submitTask(task, false, true) ? task : null;
    }
}
