/*
 * Concatenates byte arrays in argument order: one pass sums the lengths to size the output, and a
 * second copies each part after the one before.
 */
package com.getui.gtc.http;

public final class ByteUtil {
    private ByteUtil() {
    }

    public static byte[] join(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            len += p.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
