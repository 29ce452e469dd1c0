/*
 * Decodes a fixed-layout frame header from a byte array into public fields, and renders them for
 * logging. The fields are length, version, command, encryptType, one skipped byte, a skipped int,
 * sequence, an optional int, then rid.
 */
package cn.jiguang.response;

import apkmanager.stringen.v1.XorStringCodec;

import java.nio.ByteBuffer;

public class PacketHeader {
    public int length;
    public int version;
    public int command;
    public byte encryptType;
    public long sequence;
    private boolean withExtension;
    public int metaData;
    public long rid;

    /**
     * Without the flag the layout takes 2+1+1+1+1+4+2+8 = 20 bytes, and the flag adds a 4-byte
     * metaData field. Any read error is swallowed, leaving the remaining fields at zero.
     */
    public PacketHeader(boolean flag, byte[] data) {
        try {
            this.withExtension = flag;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // The mask drops the top bit that encryptAndFrame sets, leaving a 15-bit length.
            this.length = buffer.getShort() & (short) 32767;
            // The version, command and sequence fields are read as signed values, so a byte of
            // 0x9A becomes -102.
            this.version = buffer.get();
            this.command = buffer.get();
            this.encryptType = buffer.get();
            buffer.get();
            buffer.getInt();
            this.sequence = buffer.getShort();
            if (flag) {
                this.metaData = buffer.getInt();
            }
            this.rid = buffer.getLong();
        } catch (Throwable e) {
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.length)
                .append(XorStringCodec.xorTransform("").intern())
                .append(this.version)
                .append(XorStringCodec.xorTransform("").intern()).append(this.command)
                .append(XorStringCodec.xorTransform("").intern()).append(this.sequence)
                .append(this.withExtension
                        ? XorStringCodec.xorTransform("").intern() + this.metaData : "")
                .append(XorStringCodec.xorTransform("").intern()).append(this.rid)
                .toString();
    }
}
