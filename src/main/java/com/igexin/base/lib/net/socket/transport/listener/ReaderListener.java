package com.igexin.base.lib.net.socket.transport.listener;

/** Told how the reader thread ended. */
public interface ReaderListener {
    void onCancelled();

    void onStopped();

    void onError(Exception e);
}
