/*
 * Serializes values into a growable byte array in big-endian order, tracking a write position that
 * both appends and bounds the in-place overwrites. The append methods call ensureCapacity and then
 * advance the position, while the put methods overwrite bytes already written at a given index
 * without moving the position. Strings and raw byte arrays are written with a two-byte length
 * prefix followed by the bytes. Out-of-range numbers are passed through checkRange, masked to
 * their width and written anyway, and toByteArray copies out exactly the bytes written so far.
 */
package cn.jiguang.device;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.HashUtils;

import java.math.BigInteger;

public class ByteWriter {
    private static final BigInteger UINT64_LIMIT = BigInteger.ONE.shiftLeft(64);
    /**
     * Backing array, which may be longer than the data; only indexes below position hold written
     * bytes.
     */
    private byte[] buffer;
    private int mark;
    /**
     * Number of bytes written so far, which is also the index of the next appended byte.
     */
    private int position;

    public ByteWriter() {
        this(32);
    }

    public ByteWriter(int capacity) {
        this.buffer = new byte[capacity];
        this.position = 0;
        this.mark = -1;
    }

    // only logs values out of range; the caller still writes them
    private void checkRange(long number, int bitSize) {
        long maxVal = 1L << bitSize;
        if (number < 0 || number > maxVal) {
            StringBuilder sb = new StringBuilder();
            sb.append(number);
            sb.append(
                    XorStringCodec.xorTransform("").intern());
            sb.append(bitSize);
            sb.append(
                    XorStringCodec.xorTransform("").intern());
            sb.append(maxVal);
            Logger2.warn(XorStringCodec.xorTransform("").intern(), sb.toString());
        }
    }

    /**
     * Grows by doubling, or to exactly position plus needed if doubling is not enough, then copies
     * the used bytes. For example, capacity 32 at position 30 needing 4 grows to 64. With capacity
     * 0, doubling gives 0, so the array grows to exactly the needed size.
     */
    private void ensureCapacity(int needed) {
        if (this.buffer.length - this.position < needed) {
            byte[] oldBuffer = this.buffer;
            int length = oldBuffer.length * 2;
            int used = this.position;
            if (length < used + needed) {
                length = used + needed;
            }
            byte[] newBuffer = new byte[length];
            System.arraycopy(oldBuffer, 0, newBuffer, 0, used);
            this.buffer = newBuffer;
        }
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Only the low 8 bits are kept, so 300 is written as 44.
     */
    public void writeByte(int value) {
        checkRange((long) value, 8);
        ensureCapacity(1);
        byte[] buf = this.buffer;
        int index = this.position;
        this.position = index + 1;
        buf[index] = (byte) (value & 255);
    }

    /**
     * Overwrites an already written byte; the index must be below position, and a negative index
     * fails with the array's own bounds exception.
     */
    public void putByte(int value, int index) {
        checkRange((long) value, 8);
        if (index > this.position - 1) {
            throw new IllegalArgumentException("");
        }
        this.buffer[index] = (byte) (value & 255);
    }

    /**
     * Writes the low 32 bits most significant first, so 0x01020304 becomes 01 02 03 04 and
     * position grows by 4.
     */
    public void writeInt(long value) {
        checkRange(value, 32);
        ensureCapacity(4);
        byte[] buf = this.buffer;
        int first = this.position;
        this.position = first + 1;
        buf[first] = (byte) ((int) ((value >>> 24) & 255));
        int second = this.position;
        this.position = second + 1;
        buf[second] = (byte) ((int) ((value >>> 16) & 255));
        int third = this.position;
        this.position = third + 1;
        buf[third] = (byte) ((int) ((value >>> 8) & 255));
        this.position++;
        buf[third + 1] = (byte) ((int) (value & 255));
    }

    /**
     * Overwrites four already written bytes starting at index, so index may be at most position
     * minus 4; the position does not move.
     */
    public void putInt(long value, int index) {
        checkRange(value, 32);
        if (index > this.position - 4) {
            throw new IllegalArgumentException(XorStringCodec.xorTransform("").intern());
        }
        this.buffer[index] = (byte) ((int) ((value >>> 24) & 255));
        this.buffer[index + 1] = (byte) ((int) ((value >>> 16) & 255));
        this.buffer[index + 2] = (byte) ((int) ((value >>> 8) & 255));
        this.buffer[index + 3] = (byte) ((int) (value & 255));
    }

    /**
     * Writes a two-byte length counted in encoded bytes, not characters, followed by the encoded
     * bytes.
     */
    public void writeString(String str) {
        byte[] utf8Bytes = HashUtils.getEncodedBytes(str);
        writeShort(utf8Bytes.length);
        writeBytes(utf8Bytes, 0, utf8Bytes.length);
    }

    public void writeBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    /**
     * Capacity is ensured before the copy, and the position advances only after System.arraycopy
     * succeeds, so a bad offset or length throws and leaves the position unchanged.
     */
    public void writeBytes(byte[] data, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(data, offset, this.buffer, this.position, length);
        this.position += length;
    }

    /**
     * Keeps the low 16 bits, high byte first; a length of 70000 would be written as 4464 after the
     * range warning.
     */
    public void writeShort(int value) {
        checkRange((long) value, 16);
        ensureCapacity(2);
        byte[] buf = this.buffer;
        int index = this.position;
        this.position = index + 1;
        buf[index] = (byte) ((value >>> 8) & 255);
        this.position++;
        buf[index + 1] = (byte) (value & 255);
    }

    /**
     * Same rule as putInt, for two bytes: index may be at most position minus 2.
     */
    public void putShort(int value, int index) {
        checkRange((long) value, 16);
        if (index > this.position - 2) {
            throw new IllegalArgumentException("");
        }
        this.buffer[index] = (byte) ((value >>> 8) & 255);
        this.buffer[index + 1] = (byte) (value & 255);
    }

    /**
     * No range check here, since all 64 bits of a long fit; eight bytes are written most
     * significant first.
     */
    public void writeLong(long value) {
        ensureCapacity(8);
        byte[] buf = this.buffer;
        int first = this.position;
        this.position = first + 1;
        buf[first] = (byte) ((int) ((value >>> 56) & 255));
        int second = this.position;
        this.position = second + 1;
        buf[second] = (byte) ((int) ((value >>> 48) & 255));
        int third = this.position;
        this.position = third + 1;
        buf[third] = (byte) ((int) ((value >>> 40) & 255));
        int fourth = this.position;
        this.position = fourth + 1;
        buf[fourth] = (byte) ((int) ((value >>> 32) & 255));
        int fifth = this.position;
        this.position = fifth + 1;
        buf[fifth] = (byte) ((int) ((value >>> 24) & 255));
        int sixth = this.position;
        this.position = sixth + 1;
        buf[sixth] = (byte) ((int) ((value >>> 16) & 255));
        int seventh = this.position;
        this.position = seventh + 1;
        buf[seventh] = (byte) ((int) ((value >>> 8) & 255));
        this.position++;
        buf[seventh + 1] = (byte) ((int) (value & 255));
    }

    /**
     * Same layout as writeString, for bytes that are already encoded.
     */
    public void writeLengthPrefixed(byte[] data) {
        writeShort(data.length);
        writeBytes(data, 0, data.length);
    }

    /**
     * Returns a copy trimmed to position, so later writes do not change the returned array and the
     * writer stays usable.
     */
    public byte[] toByteArray() {
        byte[] result = new byte[this.position];
        System.arraycopy(this.buffer, 0, result, 0, this.position);
        return result;
    }
}
