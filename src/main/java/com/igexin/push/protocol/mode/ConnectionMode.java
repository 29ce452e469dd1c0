package com.igexin.push.protocol.mode;

/**
 * What the socket layer tells the push connection manager: MODE_PRIMARY when the connection
 * is down (try again after the policy's delay), MODE_SECONDARY when a new one is asked for now.
 * The values are the socket layer's DISCONNECTED and RECONNECT events.
 */
public final class ConnectionMode {
    public static final int MODE_PRIMARY = 8;
    public static final int MODE_SECONDARY = 5;

    private ConnectionMode() {
    }
}
