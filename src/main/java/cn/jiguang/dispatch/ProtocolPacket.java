/*
 * Holds a fixed-layout header and converts it to and from big-endian bytes. The layout is a 2-byte
 * sequence, a 1-byte type, a 1-byte version and an 8-byte timestamp, then a 4-byte extra only when
 * hasExtra is set, and finally an 8-byte sessionId. That gives 20 or 24 bytes. Both ends must
 * agree on hasExtra, because it shifts where sessionId lies.
 */
package cn.jiguang.dispatch;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.utils.ProtocolUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ProtocolPacket {

    int sequence;
    long sessionId;
    Long timestamp;
    int extra;
    int type;
    int version;
    private boolean hasExtra;

    public ProtocolPacket(boolean hasExtra, int sequence, int type,
            int version, long timestamp, int extra, long sessionId) {

        this.hasExtra = hasExtra;
        this.sequence = sequence;
        this.type = type;
        this.version = version;
        this.timestamp = timestamp;
        this.extra = extra;
        this.sessionId = sessionId;
    }

    /**
     * Leaves sequence at 0, so setSequence must be called before toBytes, or toBytes throws.
     */
    public ProtocolPacket(boolean hasExtra, int type, int version, long timestamp) {
        this(hasExtra, 0, type, version, timestamp, 0, 0);
    }

    public ProtocolPacket(boolean hasExtra, byte[] bytes) {

        this.hasExtra = hasExtra;
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

        // Only the low 15 bits are kept, so 0x8001 reads as 1. type and version are signed bytes,
        // so 0xFF reads as -1.
        this.sequence = byteBuffer.getShort() & 0x7FFF;
        this.type = byteBuffer.get();
        this.version = byteBuffer.get();
        this.timestamp = byteBuffer.getLong();
        if (hasExtra) {
            this.extra = byteBuffer.getInt();
        }
        this.sessionId = byteBuffer.getLong();
    }

    public int getVersion() {
        return this.version;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getType() {
        return this.type;
    }

    public byte[] toBytes() {
        // Zero is rejected. Values above 32767 are cut by the short cast: 40000 is written as
        // 0x9C40 and read back as 7232.
        if (this.sequence == 0) {
            throw new IllegalStateException(XorStringCodec._se_v1("").intern());
        }

        ByteBuffer buffer = ByteBuffer.allocate(24);
        buffer.putShort((short) sequence);
        buffer.put((byte) type);
        buffer.put((byte) version);
        buffer.putLong(this.timestamp);
        if (hasExtra) {
            buffer.putInt(this.extra);
        }
        buffer.putLong(this.sessionId);
        ((Buffer) buffer).flip();
        // The flip above set the position to 0 and the limit to the written length (20 or 24), so
        // only written bytes lie in range.
        return ProtocolUtil.getBytesConsumed(buffer);
    }

    /**
     * Prints the fields in layout order and includes extra only when hasExtra is set.
     */
    @Override
    public String toString() {
        return new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(this.sequence)
                .append(XorStringCodec._se_v1("").intern())
                .append(type)
                .append(XorStringCodec._se_v1("").intern())
                .append(version)
                .append(XorStringCodec._se_v1("").intern())
                .append(timestamp)
                .append(hasExtra ? new StringBuilder(XorStringCodec._se_v1("").intern()).append(extra).toString() : "")
                .append(XorStringCodec._se_v1("").intern())
                .append(this.sessionId).toString();
    }
}
