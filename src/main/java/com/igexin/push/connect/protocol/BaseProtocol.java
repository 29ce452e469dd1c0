package com.igexin.push.connect.protocol;

/**
 * What the scheduler hands around (tasks and decoded messages alike), and the frame header
 * that PacketCodec reads and writes: magic, lengths, version, the flags byte split into
 * its compression (0xC0), cipher (0x30) and extra (0x0F) bits, the option byte and the
 * signed payload.
 */
public class BaseProtocol {
    public int magic;
    public int totalLength;
    public int version;
    public int flags;
    public byte compressionFlag;
    public byte cipherMode;
    public byte extraFlags;
    public int hasBody;
    public byte options;
    public byte firstOptionFlag;
    public byte secondOptionFlag;
    public byte thirdOptionFlag;
    public byte fourthOptionFlag;
    public int sequence;
    public int timestamp;
    public int payloadLength;
    public byte[] payload;

    private volatile boolean processed;
    protected long handlerId;

    public void setMessageType(int flagByte) {
        this.compressionFlag = (byte) (flagByte & 0xC0);
        this.cipherMode = (byte) (flagByte & 0x30);
        this.extraFlags = (byte) (flagByte & 0x0F);
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public long getHandlerId() {
        return handlerId;
    }

    public int getPriority() {
        return 0;
    }
}
