package com.igexin.base.lib.net.socket.transport.listener;

import java.net.Socket;

/** Told how the connector's attempt ended. */
public interface ConnectorListener {
    void onError(Exception e);

    void onStopped();

    void onConnected(Socket socket);

    void onCancelled();
}
