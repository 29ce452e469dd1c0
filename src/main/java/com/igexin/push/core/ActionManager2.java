/*
 * A singleton that drives the one shared HeartbeatTask. START clears the task's done and cancelled
 * flags, reschedules it and submits it to the thread pool. STOP cancels it and removes it from the
 * pool. onEvent records the time a server heartbeat arrived.
 */
package com.igexin.push.core;

import com.igexin.codec.ThreadPool;
import com.igexin.push.f.schedule.HeartbeatTask;

/** Starts and stops the heartbeat with the connection and hears the server's heartbeats. */
public final class ActionManager2 {
    /** The heartbeat period when none was set (ms). */
    public static final long DEFAULT_HEARTBEAT_INTERVAL = 240000L;
    private static final ActionManager2 instance = new ActionManager2();
    public volatile long lastHeartbeat;

    public enum ActionType {
        START, STOP
    }

    public enum Event {
        HEARTBEAT
    }

    private ActionManager2() {
    }

    public static ActionManager2 getInstance() {
        return instance;
    }

    /**
     * A heartbeatTime of 0 or less falls back to 240000, so the period is never zero or negative.
     */
    public long getHeartbeatInterval() {
        return PushGlobals.heartbeatTime > 0 ? PushGlobals.heartbeatTime : DEFAULT_HEARTBEAT_INTERVAL;
    }

    public void dispatch(ActionType type) {
        HeartbeatTask task = HeartbeatTask.getInstance();
        if (type == ActionType.START) {
            // Both flags are cleared first so that a task stopped earlier can be submitted again.
            task.done = false;
            task.cancelled = false;
            task.reschedule();
            ThreadPool.getInstance().submit(task, false, true);
        } else {
            task.cancel();
            ThreadPool.getInstance().remove(task);
        }
    }

    public void onEvent(Event event) {
        if (event == Event.HEARTBEAT) {
            lastHeartbeat = System.currentTimeMillis();
        }
    }
}
