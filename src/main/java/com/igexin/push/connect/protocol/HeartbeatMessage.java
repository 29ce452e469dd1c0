/*
 * parse ignores any bytes it is given, and serialize returns a new zero-length array. The frame
 * therefore carries only its header.
 */
package com.igexin.push.connect.protocol;

import com.igexin.push.protocol.BasePacket;

/** The keep-alive frame: type 0, no body. */
public final class HeartbeatMessage extends BasePacket {
    public static final int TYPE = 0;

    public HeartbeatMessage() {
        messageType = TYPE;
    }

    @Override
    public final void parse(byte[] bytes) {
    }

    @Override
    public final byte[] serialize() {
        return new byte[0];
    }
}
