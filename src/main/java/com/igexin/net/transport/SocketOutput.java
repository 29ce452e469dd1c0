package com.igexin.net.transport;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/** The socket's output that the writer (g) writes encoded frames to. */
public final class SocketOutput {
    final BufferedOutputStream stream;

    public SocketOutput(OutputStream outputStream) {
        this.stream = new BufferedOutputStream(outputStream);
    }
}
