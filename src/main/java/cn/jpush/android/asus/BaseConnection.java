package cn.jpush.android.asus;

import java.util.concurrent.atomic.AtomicBoolean;

// A connection to a phone maker's push service: connect once, then send commands with their data.
public abstract class BaseConnection {
    static final AtomicBoolean connecting = new AtomicBoolean(false);

    public abstract boolean isConnected();

    public abstract boolean connect();

    public abstract void send(String cmd, String data);
}
