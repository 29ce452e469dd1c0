/*
 * Accumulates bytes in a growable array. It writes 16-bit and 64-bit values big-endian, most
 * significant byte first, and writes byte arrays with a 2-byte length prefix. Each write calls
 * ensureCapacity and then advances count; toByteArray returns a copy of just the written bytes.
 */
package cn.jiguang.buffer;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import java.math.BigInteger;

/**
 * 字节写入
 */
public class ByteWriter {

    private byte buf[];

    /**
     * count is both the number of bytes written and the index of the next write.
     */
    private int count, mark;
    private static final BigInteger UNSIGNED_LONG_LIMIT = BigInteger.ONE.shiftLeft(64);

    public ByteWriter() {
        this(32);
    }

    /**
     * 指定一个初始长度
     */
    public ByteWriter(int size) {
        this.buf = new byte[size];
        this.count = 0;
        this.mark = -1;
    }

    /**
     * Only logs a warning for values below zero or above 1 << bitRange; it never throws, so the
     * caller writes the value anyway.
     */
    private void checkBitRange(long value, int bitRange) {
        long maxValue = 1L << bitRange;
        if (value < 0 || value > maxValue) {
            String sb = value +
                    XorStringCodec._se_v1("").intern() +
                    bitRange +
                    XorStringCodec._se_v1("").intern() +
                    maxValue;
            Logger2.warn(XorStringCodec._se_v1("").intern(), sb);
        }
    }
    /**
     * 确保分配指定长度的内存空间
     */
    private void ensureCapacity(int length) {
        if ((this.buf.length - this.count) < length) {
            // With 32 bytes, count 30 and length 40, doubling gives 64, which is under the 70
            // needed, so 70 is used.
            int newSize = this.buf.length << 1;
            if (newSize < this.count + length) {
                newSize = this.count + length;
            }

            byte[] newBuffer = new byte[newSize];
            System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
            this.buf = newBuffer;
        }
    }

    public void writeShort(int v) {
        checkBitRange(v, 16);
        ensureCapacity(2);
        // Bits above the lowest 16 are dropped, so 0x12345 writes 0x23 then 0x45.
        this.buf[this.count++] = (byte) ((v >>> 8) & 0x00FF);
        this.buf[this.count++] = (byte) ((v) & 0x00FF);
    }


    public void writeLong(long v) {
        ensureCapacity(8);
        this.buf[this.count++] = (byte) ((v >>> 56) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 48) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 40) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 32) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 24) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 16) & 0xFF);
        this.buf[this.count++] = (byte) ((v >>> 8) & 0xFF);
        this.buf[this.count++] = (byte) ((v) & 0xFF);
    }

    public void writeBytes(byte[] v) {
        // A 3-byte array is written as 00 03 followed by its bytes.
        writeShort(v.length);
        writeBytes(v, 0, v.length);
    }

    public void writeBytes(byte[] v, int off, int len) {
        ensureCapacity(len);
        System.arraycopy(v, off, this.buf, this.count, len);
        this.count += len;
    }

    /**
     * 获得写入后的内容
     */
    public byte[] toByteArray() {
        // The copy is sized to count, so later writes do not change an array already returned.
        byte[] newBuf = new byte[count];
        System.arraycopy(this.buf, 0, newBuf, 0, this.count);
        return newBuf;
    }
}
