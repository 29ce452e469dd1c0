/*
 * Reads and writes a packet of type 5 whose first byte holds flags. 0x40 marks compression, 0x80
 * says a charset-coded text follows, and the low six bits give that charset's code. The text, when
 * present, has a two-byte length, and an eight-byte value follows it. parse reads the value only
 * when bytes remain, while serialize always writes it.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;

public final class StatusPacket extends BasePacket {
    public static final int DEFAULT_TYPE = 0x5;
    public boolean isCompressed;
    public boolean hasCharset;
    public String charset;
    public String text;
    public long value;

    public StatusPacket() {
        messageType = DEFAULT_TYPE;
    }

    @Override
    public final void reset() {
        text = null;
        charset = null;
    }

    @Override
    public final void parse(byte[] bytes) {
        byte flag = bytes[0];

        int offset = 1;
        isCompressed = (flag & 0x40) != 0;
        hasCharset = (flag & 0x80) != 0; // 具有字符编码
        // Without the 0x80 bit the charset code bits are ignored and the value starts at byte 1.
        if (hasCharset) {
            charset = charsetOf(flag);

            int strLen = ByteCodec.readUnsignedShort(bytes, 1);
            offset += 2;

            try {
                text = new String(bytes, offset, strLen, charset);
            } catch (Exception e) {
                PushLogger.logException(e);
            }
            offset += strLen;
        }

        if (bytes.length > offset) {
            value = ByteCodec.readLong(bytes, offset);
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + value, new Object[0]);
        }
    }

    @Override
    public final byte[] serialize() {
        byte pos = (byte) (isCompressed ? 0x40 : 0x0);
        int resultLen = 1;
        byte[] sourceBytes = null;

        int sourceLen = 0;
        if (hasCharset) {
            pos = (byte) (pos | 0x80);
            try {
                sourceBytes = text.getBytes(charset);
                sourceLen = sourceBytes.length;
                resultLen += 2 + sourceLen; // short: 表示编码的长度
            } catch (Exception e) {
                PushLogger.logException(e);
                // If encoding fails, the two-byte length is still reserved but holds 0, so the
                // text is left out.
                resultLen += 2;
                sourceLen = 0;
            }
            pos = (byte) (pos | typeCodeOf(charset)); // 低六位: 原始信息编码的表示
        }
        resultLen += 8; //long
        // Example: a 3-byte text gives 1 + 2 + 3 + 8 = 14 bytes, with the value at bytes 6 to 13.
        byte result[] = new byte[resultLen];
        result[0] = pos;
        int offset = 1;
        if (hasCharset) {
            offset = ByteCodec.writeShort(sourceLen, result, offset);
            if (sourceBytes != null) {
                // The text always starts at byte 3, after the flags byte and the two-byte length.
                offset = ByteCodec.copyBytes(sourceBytes, result, 3, sourceLen) + 3;
            }
        }
        ByteCodec.writeLong(value, result, offset);
        return result;
    }
}
