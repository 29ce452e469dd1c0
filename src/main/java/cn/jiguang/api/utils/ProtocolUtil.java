package cn.jiguang.api.utils;

import java.nio.ByteBuffer;

// Helpers for the wire format of module packets.
public class ProtocolUtil {
    // The bytes between the buffer's position and its limit (what was written, once flipped).
    public static byte[] getBytesConsumed(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
