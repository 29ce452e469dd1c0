package com.igexin.push.protocol;

/** A connection status pushed by the server: status 0 asks the client to reconnect. */
public final class StatusEvent extends BasePacket {
    public static final int TYPE = 0x61;
    public int status;

    public StatusEvent() {
        messageType = TYPE;
    }

    @Override
    public final void parse(byte[] bytes) {
        status = bytes[0];
    }

    @Override
    public final byte[] serialize() {
        return new byte[]{(byte) status};
    }
}
