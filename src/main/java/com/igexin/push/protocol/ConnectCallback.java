package com.igexin.push.protocol;

import com.igexin.net.transport.ConnectionManager;
import com.igexin.net.transport.SocketTask;

/** A sent packet waits its timeout (seconds) for an answer; past it, the connection is renewed. */
public final class ConnectCallback implements SocketTask.TimeoutChecker {
    @Override
    public boolean isTimedOut(long now, SocketTask task) {
        return remaining(now, task) <= 0;
    }

    @Override
    public long remaining(long now, SocketTask task) {
        return task.startTime + task.timeout * 1000L - now;
    }

    @Override
    public void onTimeout() {
        ConnectionManager.getInstance().reconnect();
    }
}
