/*
 * Accumulates big-endian integers and length-prefixed byte strings in a growable byte array. Each
 * write first calls ensureCapacity to make room at position, then stores its bytes and advances
 * position. toByteArray returns a copy of only the bytes written so far, so the writer can keep
 * being used. Strings and byte arrays are prefixed by a two-byte length written through
 * writeShort.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import java.math.BigInteger;

/**
 * 编码字节到字节
 *
 */
public class ByteWriter {

	private static final BigInteger	UINT64_RANGE	= BigInteger.ONE.shiftLeft(64);
	private byte[] buffer;
	private int position;
	private int mark;

	public ByteWriter() {
		this(32);
	}

	public ByteWriter(int size) {
		this.buffer = new byte[size];
		this.position = 0;
		this.mark = -1;
	}

	/**
	 * Only logs a warning when value is negative or above 1 << bits; the caller still goes on to
	 * write the value, keeping just its low bits.
	 */
	private void checkRange(long value, int bits) {
		long max = (1L << bits);
		if (value < 0 || value > max) {
			Logger.w(XorStringCodec._se_v1("").intern() , value + XorStringCodec._se_v1("").intern() + bits + XorStringCodec._se_v1("").intern()+ max);
		}
	}
	
	private void ensureCapacity(int amount) {
		byte[] buf = buffer;
		if (buf.length - position >= amount) {// 容量足够
			return;
		}
		// Grows to double the old length, or to exactly what is needed when doubling is not
		// enough: with length 32 and position 30, an amount of 8 gives 64 and an amount of 100
		// gives 130.
		int newlen = (buf.length * 2 < position + amount) ? position + amount: buf.length * 2;
		byte[] copy = new byte[newlen];
		System.arraycopy(buf, 0, copy, 0, position);
		buffer = copy;
	}

	public void writeByte(int v) {
		checkRange(v, 8);
		ensureCapacity(1);
		buffer[position++] = (byte) (v & 0xff);
	}


	/**
	 * Writes all eight bytes, most significant first, with no range check.
	 */
	public void writeLong(long v) {
		ensureCapacity(8);
		buffer[position++] = (byte) ((v >>> 56) & 0xffL);
		buffer[position++] = (byte) ((v >>> 48) & 0xffL);
		buffer[position++] = (byte) ((v >>> 40) & 0xffL);
		buffer[position++] = (byte) ((v >>> 32) & 0xffL);
		buffer[position++] = (byte) ((v >>> 24) & 0xffL);
		buffer[position++] = (byte) ((v >>> 16) & 0xffL);
		buffer[position++] = (byte) ((v >>> 8) & 0xffL);
		buffer[position++] = (byte) (v & 0xffL);
	}

	public void writeString(String value) {
		byte[] encoded = PacketEncoder.toBytes(value);
		writeShort(encoded.length);
		writeBytesRange(encoded, 0, encoded.length);
	}

	public void writeBytes(byte[] buf) {
		writeShort(buf.length);
		writeBytesRange(buf, 0, buf.length);
	}

	public void writeBytesRange(byte[] buf, int offset, int length) {
		ensureCapacity(length);
		System.arraycopy(buf, offset, buffer, position, length);
		position += length;
	}

	public byte[] toByteArray() {
		byte[] result = new byte[position];
		System.arraycopy(buffer, 0, result, 0, position);
		return result;
	}

	public void writeShort(int v) {
		checkRange(v, 16);
		ensureCapacity(2);
		buffer[position++] = (byte) ((v >>> 8) & 0xff);
		buffer[position++] = (byte) (v & 0xff);
	}

}
