package com.igexin.base.lib.net.socket.transport.listener;

import com.igexin.net.transport.SocketTask;

/** Told of each task the writer sent and how the writer thread ended. */
public interface WriterListener {
    void onStopped();

    void onSent(SocketTask task);

    void onError(Exception e);
}
