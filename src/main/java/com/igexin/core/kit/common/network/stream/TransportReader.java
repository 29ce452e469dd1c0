package com.igexin.core.kit.common.network.stream;

import java.io.IOException;

/** What PacketCodec reads a frame from: fills the whole buffer or fails. */
public interface TransportReader {
    void readFully(byte[] buffer) throws IOException;
}
