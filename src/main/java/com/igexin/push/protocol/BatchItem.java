/*
 * Encodes one item as its type byte, a one-byte length, and then the value's bytes. A null value
 * gives an empty value.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

/** One entry of a BatchPacket: type byte, length byte, text value. */
public final class BatchItem {
    public byte type;
    public String value;

    public byte[] toBytes() {
        byte[] valueBytes = new byte[0];
        if (value != null) {
            try {
                // The charset name comes from the codec; if encoding throws, the platform default
                // charset is used instead.
                valueBytes = value.getBytes(XorStringCodec._se_v1("").intern());
            } catch (Exception e) {
                valueBytes = value.getBytes();
            }
        }
        byte[] result = new byte[2 + valueBytes.length];
        result[0] = type;
        // The length keeps only its low 8 bits, so a 300-byte value is written with length 44.
        result[1] = (byte) valueBytes.length;
        System.arraycopy(valueBytes, 0, result, 2, valueBytes.length);
        return result;
    }
}
