/*
 * Wraps an input stream in a buffered stream and serves it as a TransportReader. readFully hands
 * off to a(byte[]), which keeps calling read until the buffer is full. If the stream ends first,
 * it throws IOException. The private helpers read one byte, read part of a range, read once, or
 * close the stream.
 */
package com.igexin.net.transport;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class SocketInput implements com.igexin.core.kit.common.network.stream.TransportReader {
    private final BufferedInputStream stream;

    public SocketInput(InputStream inputStream)
            throws IOException {
        this.stream = new BufferedInputStream(inputStream);
    }

    private SocketInput(Socket socket) throws IOException {
        this.stream = new BufferedInputStream(socket.getInputStream());
    }

    private int a() throws IOException {
        return this.stream.read();
    }

    private int a(byte[] buffer, int offset, int length)
            throws IOException {
        int count = 0;
        // This stops quietly at end of stream. It returns the count of the last read call (0 or -1
        // on an early end), not the total.
        for (int total = 0; total < length; total += count) {
            count = this.stream.read(buffer, offset + total, length - total);
            if (count <= 0) {
                break;
            }
        }
        return count;
    }

    private int b(byte[] buffer)
            throws IOException {
        return this.stream.read(buffer);
    }

    private void b()
            throws IOException {
        this.stream.close();
    }

    // fills the whole buffer, failing if the stream ends first
    public final int a(byte[] buffer)
            throws IOException {
        int length = buffer.length;
        int count = 0;
        for (int total = 0; total < length; total += count) {
            count = this.stream.read(buffer, total, length - total);
            // A read of 0 or -1 before the buffer is full fails the whole call, so a partly filled
            // buffer never counts as success.
            if (count <= 0) {
                throw new IOException(XorStringCodec._se_v1("").intern());
            }
        }
        // This returns the final read's count, not the total. A 10-byte buffer filled in one read
        // gives 10, and one filled by 6 then 4 gives 4. An empty buffer reads nothing and gives 0.
        return count;
    }

    @Override
    public final void readFully(byte[] buffer) throws IOException {
        a(buffer);
    }
}
