package com.igexin.push.connect.protocol;

import com.igexin.codec.ByteCodec;
import com.igexin.push.protocol.BasePacket;

/** The server's receipt for a message sent up: the message id (long) and a result code. */
public final class AckMessage extends BasePacket {
    public static final int TYPE = 0x25;
    public long messageId;
    public int result;

    public AckMessage() {
        messageType = TYPE;
    }

    @Override
    public final void parse(byte[] bytes) {
        messageId = ByteCodec.readLong(bytes, 0);
        if (bytes.length > 8) {
            result = bytes[8];
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] result = new byte[9];
        ByteCodec.writeLong(messageId, result, 0);
        result[8] = (byte) this.result;
        return result;
    }
}
