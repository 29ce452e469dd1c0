/*
 * toBytes and toInt are inverses, so a value written by one reads back unchanged by the other.
 */
package com.xiaomi.push;

/** Big-endian int to and from four bytes. */
public final class IntBytes {
    private IntBytes() {
    }

    public static int toInt(byte[] bArr) {
        // Masking each byte with 0xff stops sign extension; for example, bytes 00 00 01 FF give
        // 511. Only the first four bytes are read, and a shorter array throws.
        return ((bArr[0] & 0xff) << 24) | ((bArr[1] & 0xff) << 16) | ((bArr[2] & 0xff) << 8) | (bArr[3] & 0xff);
    }

    public static byte[] toBytes(int i) {
        return new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};
    }
}
