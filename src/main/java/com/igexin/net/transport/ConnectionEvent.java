package com.igexin.net.transport;

/**
 * What the connection's handler (c) is told; a message's what is the event minus one.
 * RECONNECT and DISCONNECTED are also the modes handed to the push connection manager.
 */
final class ConnectionEvent {
    static final int STARTED = 1;
    static final int CONNECT_CANCELLED = 2;
    static final int CONNECTED = 3;
    static final int STOPPED = 4;
    static final int RECONNECT = 5;
    static final int RECONNECTED = 6;
    static final int TASK_TIMEOUT = 7;
    static final int DISCONNECTED = 8;

    private ConnectionEvent() {
    }
}
