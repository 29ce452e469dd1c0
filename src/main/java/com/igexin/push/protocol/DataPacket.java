/*
 * Encodes and decodes a packet of type 25 that carries a key, a payload, optional extra bytes and
 * a label, each with its own length prefix. Byte 2 packs two things: the top two bits are the
 * flags field, and the low six bits name the charset through BasePacket's code table. So parse
 * recovers the charset before decoding any string, and serialize writes it from the charset field.
 * When both flag bits are set (192) the payload is kept as raw bytes, otherwise as a string in
 * that charset.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;

public class DataPacket extends BasePacket {
    public static final int DEFAULT_TYPE = 25;

    private static final int FLAG_A = 128;
    private static final int FLAG_B = 64;
    private static final int FLAG_AB = 192;

    public int sequence;
    public int flags;
    public long timestamp;
    public String key;
    public Object payload; // String or byte[]
    public String charset = XorStringCodec._se_v1("").intern();
    public String label = "";
    public Object extraData; // byte[]
    public String prefix;
    public String separator;
    public String defaultValue;

    private boolean isFlagReply() {
        return flags == FLAG_A;
    }

    private boolean isFlagRequest() {
        return flags == FLAG_B;
    }

    private boolean isFlagBoth() {
        return flags == FLAG_AB;
    }

    private void setFlagReply() {
        flags = FLAG_A;
    }

    private void setFlagRequest() {
        flags = FLAG_B;
    }

    private void setFlagBoth() {
        flags = FLAG_AB;
    }

    public DataPacket() {
        String value = XorStringCodec._se_v1("").intern();
        prefix = value;
        separator = value;
        defaultValue = value;
        messageType = DEFAULT_TYPE;
        options = (byte) 0x14;
    }

    @Override
    public final void reset() {
        key = null;
        payload = null;
        extraData = null;
        charset = null;
    }

    @Override
    public final void parse(byte[] bytes) {
        // Fixed header: bytes 0 to 1 hold the sequence, byte 2 the flags and charset code, bytes 3
        // to 10 the timestamp and byte 11 the key length, with the key starting at 12.
        sequence = ByteCodec.readUnsignedShort(bytes, 0);
        byte flagsByte = bytes[2];
        // Keeps only the top two bits, so flags is 0, 64, 128 or 192.
        flags = flagsByte & 0xC0;
        charset = charsetOf(flagsByte);
        timestamp = ByteCodec.readLong(bytes, 3);
        int keyLength = bytes[11] & 0xFF;
        try {
            key = new String(bytes, 12, keyLength, charset);
        } catch (Exception e) {
            PushLogger.logException(e);
        }

        // Lengths are varints, most significant 7 bits first; the high bit marks that more bytes follow
        int offset = keyLength + 12;
        int payloadLength = 0;
        // Example: bytes 0x81 0x00 first give 1, which is shifted to 128, and OR with 0 then ends
        // at 128; a single byte below 0x80 is the length itself.
        while (true) {
            byte b = bytes[offset];
            payloadLength |= b & 0x7F;
            if ((b & 0x80) == 0) {
                break;
            }
            payloadLength <<= 7;
            offset++;
        }
        // Steps past the final varint byte, whose high bit is clear.
        offset++;

        if (payloadLength > 0) {
            // Only flags equal to 192 means raw bytes; 0, 64 and 128 all decode a string.
            if (flags == FLAG_AB) {
                byte[] payloadBytes = new byte[payloadLength];
                System.arraycopy(bytes, offset, payloadBytes, 0, payloadLength);
                payload = payloadBytes;
            } else {
                try {
                    payload = new String(bytes, offset, payloadLength, charset);
                } catch (Exception e) {
                    PushLogger.logException(e);
                }
            }
        }
        // offset advances by the length even if string decoding failed, so the following fields
        // are still found.
        offset += payloadLength;


        // The extra length uses the same varint form, and the extra bytes are always kept raw.
        int extraLength = 0;
        while (true) {
            byte b = bytes[offset];
            extraLength |= b & 0x7F;
            if ((b & 0x80) == 0) {
                break;
            }
            extraLength <<= 7;
            offset++;
        }
        offset++;

        if (extraLength > 0) {
            byte[] extraBytes = new byte[extraLength];
            System.arraycopy(bytes, offset, extraBytes, 0, extraLength);
            extraData = extraBytes;
        }
        offset += extraLength;

        // The label is optional: it is read only when bytes remain, and otherwise keeps its
        // previous value.
        if (bytes.length > offset) {
            int labelLength = bytes[offset] & 0xFF;
            offset++;

            try {
                label = new String(bytes, offset, labelLength, charset);
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] result = null;
        byte[] keyBytes;
        byte[] payloadBytes = null;
        byte[] extraBytes = null;
        byte[] labelBytes;
        int payloadLength;
        int extraLength;

        try {
            keyBytes = key.getBytes(charset);
            // An empty-string payload is sent with length 0. Any other value must match the flags,
            // byte[] for 192 and String otherwise, or the cast fails, the exception is logged and
            // null is returned.
            if (!"".equals(payload)) {
                if (flags == FLAG_AB) {
                    payloadBytes = (byte[]) payload;
                } else {
                    payloadBytes = ((String) payload).getBytes(charset);
                }
            }

            if (extraData != null) {
                extraBytes = (byte[]) extraData;
            }

            labelBytes = label.getBytes(charset);
            payloadLength = payloadBytes == null ? 0 : payloadBytes.length;
            extraLength = extraBytes == null ? 0 : extraBytes.length;

            byte[] payloadLengthVarint = ByteCodec.encodeVarint(payloadLength);
            byte[] extraLengthVarint = ByteCodec.encodeVarint(extraLength);
            // 13 counts the 2-byte sequence, the flags byte, the 8-byte timestamp, the key length
            // byte and the label length byte. Example: a 3-byte key, a 5-byte payload, no extra
            // and an empty label, with each varint taking one byte, give 13 + 3 + 1 + 5 + 1 + 0 +
            // 0 = 23.
            result = new byte[13 + keyBytes.length + payloadLengthVarint.length + payloadLength + extraLengthVarint.length + extraLength + labelBytes.length];

            ByteCodec.writeShort(sequence, result, 0);
            // The charset code fills the low six bits and flags the top two, the reverse of the
            // split parse makes.
            result[2] = (byte) (typeCodeOf(charset) | flags);

            ByteCodec.writeLong(timestamp, result, 3);
            result[11] = (byte) keyBytes.length;
            // copyBytes returns the number of bytes copied, which is added to the running offset.
            int offset = ByteCodec.copyBytes(keyBytes, result, 12, keyBytes.length) + 12;
            offset += ByteCodec.copyBytes(payloadLengthVarint, result, offset, payloadLengthVarint.length);
            if (payloadLength > 0) {
                offset += ByteCodec.copyBytes(payloadBytes, result, offset, payloadLength);
            }
            offset += ByteCodec.copyBytes(extraLengthVarint, result, offset, extraLengthVarint.length);
            if (extraLength > 0) {
                offset += ByteCodec.copyBytes(extraBytes, result, offset, extraLength);
            }
            // Key and label lengths are single bytes, unlike the varint payload and extra lengths.
            result[offset++] = (byte) labelBytes.length;
            ByteCodec.copyBytes(labelBytes, result, offset, labelBytes.length);
        } catch (Exception e) {
            PushLogger.logException(e);
        }

        // When the finished packet reaches PushConfig2.largePacketSize, bit 0x80 is set in
        // options, so 0x14 becomes 0x94. A failed build returns null and leaves options unchanged.
        if (result != null && result.length >= PushConfig2.largePacketSize) {
            options = (byte) (options | 128);
        }
        return result;
    }
}
