package com.igexin.push.connect;

import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.core.PushGlobals;

/**
 * The client's connection state: whether it runs, the delay policy for the next attempt,
 * when it was last active and what is pending.
 */
public final class ClientManager {
    public volatile boolean enabled = true;
    public volatile boolean initialized;
    public volatile boolean needsReset;
    public DelayPolicy policy;
    public BaseProtocol protocol;
    public long lastActiveTime;
    public int pendingCount;
    public final Timer timer = new Timer();

    private ClientManager() {
    }

    public static final class Holder {
        private static final ClientManager instance = new ClientManager();

        private Holder() {
        }

        public static ClientManager getInstance() {
            return instance;
        }
    }

    /** The delay the policy gives for the next connection check. */
    public final class Timer {
        public long now() {
            DelayPolicy current = policy;
            return current == null ? 0L : current.nextDelay();
        }
    }

    /** Hears the server's heartbeats. */
    public static final class Channel {
        private static final Channel instance = new Channel();

        public static Channel getInstance() {
            return instance;
        }

        public void onHeartbeat() {
            PushGlobals.lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    public void start() {
        if (policy == null) {
            policy = new BackoffPolicy();
        }
        initialized = true;
        needsReset = false;
    }

    public void resetState() {
        pendingCount = 0;
        PushGlobals.backoffMillis = 0L;
    }

    /** The reader failed in a way that needs a fresh connection. */
    public void handleReadFailure() {
        needsReset = true;
        com.igexin.net.transport.ConnectionManager.getInstance().reconnect();
    }
}
