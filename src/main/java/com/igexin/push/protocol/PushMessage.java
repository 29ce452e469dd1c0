/*
 * Encodes and decodes a type-26 push packet laid out as a 2-byte packet id, then a byte with the
 * flags in its top two bits, then an 8-byte timestamp, a name with a one-byte length, content and
 * extra with variable-length prefixes, and a tag with a one-byte length. Flags 64, 128 and 192
 * mark request, response and notify. A notify carries its content as raw bytes, and the others
 * carry it as text in charset. parse and serialize walk the same layout in the same order, and
 * toString lists the fields.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;

public class PushMessage extends BasePacket {
    private static final String EMPTY_STRING = "";
    public static final int TYPE = 26;
    /**
     * Holds a byte[] when flags is 192 and a String otherwise; serialize casts it using the same
     * test.
     */
    public Object content;
    public String charset;
    public Object extra;
    /**
     * After parse, this holds only the top two bits of the packet's third byte: 0, 64, 128 or 192.
     */
    public int flags;
    public String name;
    public int packetId;
    public String tag;
    public Object extraInfo;
    public long timestamp;

    public PushMessage() {
        this.charset = XorStringCodec.xorTransform("").intern();
        this.messageType = 26;
    }

    /**
     * These private helpers test or set flags to the request (64), notify (192) and response (128)
     * values that parse and serialize use.
     */
    private boolean isRequest() {
        return this.flags == 64;
    }

    private boolean isNotify() {
        return this.flags != 192 ? false : true;
    }

    private void markResponse() {
        this.flags = 128;
    }

    private void markRequest() {
        this.flags = 64;
    }

    private void markNotify() {
        this.flags = 192;
    }

    /**
     * Clears only name, extra, content and charset; packetId, flags, timestamp and tag keep their
     * values.
     */
    @Override
    public final void reset() {
        this.name = null;
        this.extra = null;
        this.content = null;
        this.charset = null;
    }

    @Override
    public final void parse(byte[] data) {
        this.packetId = ByteCodec.readUnsignedShort(data, 0);
        byte b = data[2];
        this.flags = b & 192;
        this.charset = charsetOf(b);
        this.timestamp = ByteCodec.readLong(data, 3);
        int nameLength = data[11] & 255;
        // A name that cannot be decoded becomes empty and is logged, and parsing continues at the
        // offset given by its length byte.
        try {
            this.name = new String(data, 12, nameLength, this.charset);
        } catch (Exception e) {
            this.name = "";
            PushLogger.logException(e);
        }
        int pos = nameLength + 12;
        int acc = 0;
        int extraAcc = 0;
        int contentLength = 0;
        // Length prefix: 7 bits per byte, a set high bit means another byte follows
        do {
            // Earlier bytes hold the higher 7-bit groups. Example: bytes 0x81 0x05 give 1, then
            // acc becomes 128, then 128|5 = 133.
            contentLength = (data[pos] & 127) | acc;
            if ((data[pos] & 128) == 0) {
                break;
            }
            acc = contentLength << 7;
            pos++;
        } while (true);
        // Steps past the last length byte, the one whose high bit was clear.
        pos++;
        // A negative length, from overflow on a long prefix, or one longer than the bytes left
        // stops parsing and leaves content, extra and tag untouched.
        if (contentLength < 0 || contentLength > data.length - pos) {
            return;
        }
        if (contentLength > 0) {
            if (this.flags == 192) {
                this.content = new byte[contentLength];
                System.arraycopy(data, pos, (byte[]) this.content, 0, contentLength);
            } else {
                try {
                    this.content = new String(data, pos, contentLength, this.charset);
                } catch (Exception e) {
                    PushLogger.logException(e);
                }
            }
        }
        // Extra uses the same prefix format and is always kept as raw bytes.
        int extraPos = pos + contentLength;
        int extraLength = 0;
        do {
            extraLength = (data[extraPos] & 127) | extraAcc;
            if ((data[extraPos] & 128) == 0) {
                break;
            }
            extraAcc = extraLength << 7;
            extraPos++;
        } while (true);
        extraPos++;
        if (extraLength < 0 || extraLength > data.length - extraPos) {
            return;
        }
        if (extraLength > 0) {
            this.extra = new byte[extraLength];
            System.arraycopy(data, extraPos, (byte[]) this.extra, 0, extraLength);
        }
        // The tag is optional. A body that ends right after extra leaves tag as it was, and a
        // decode failure is logged and also leaves it unchanged.
        int tagPos = extraPos + extraLength;
        if (data.length <= tagPos) {
            return;
        }
        int tagStart = tagPos + 1;
        int tagLength = data[tagPos] & 255;
        try {
            this.tag = new String(data, tagStart, tagLength, this.charset);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] contentBytes;
        byte[] result = null;
        try {
            byte[] nameBytes = this.name.getBytes(this.charset);
            byte[] tagBytes = this.tag.getBytes(this.charset);
            // Content equal to the empty string is written with length zero. With flags 192
            // content must be a byte[], otherwise a String.
            if (!"".equals(this.content)) {
                if (this.flags == 192) {
                    contentBytes = (byte[]) this.content;
                } else {
                    contentBytes = ((String) this.content).getBytes(this.charset);
                }
            } else {
                contentBytes = null;
            }
            byte[] extraBytes = null;
            if (this.extra != null) {
                extraBytes = (byte[]) this.extra;
            }
            int contentLength = 0;
            if (contentBytes != null) {
                contentLength = contentBytes.length;
            }
            int extraLength = 0;
            if (extraBytes != null) {
                extraLength = extraBytes.length;
            }
            // The prefixes are sized into the buffer by their actual encoded lengths, so a prefix
            // of any length fits.
            byte[] contentLengthBytes = ByteCodec.encodeVarint(contentLength);
            byte[] extraLengthBytes = ByteCodec.encodeVarint(extraLength);
            // The 13 fixed bytes are 2 for the packet id, 1 for the flag byte, 8 for the
            // timestamp, 1 for the name length and 1 for the tag length.
            result = new byte[nameBytes.length + 13 + contentLengthBytes.length + contentLength
                    + extraLengthBytes.length + extraLength + tagBytes.length];
            ByteCodec.writeShort(this.packetId, result, 0);
            int pos = 2;
            // typeCodeOf's value is ORed into the flag bits. parse separates them again, using the
            // 192 mask for the flags and charsetOf for the charset.
            result[pos] = (byte) (this.flags | typeCodeOf(this.charset));
            ++pos;
            ByteCodec.writeLong(this.timestamp, result, pos);
            pos += 8;
            result[pos] = (byte) nameBytes.length;
            ++pos;
            // pos advances by the value copyBytes returns, so each part starts where the previous
            // one ended.
            pos += ByteCodec.copyBytes(nameBytes, result, pos, nameBytes.length);
            pos += ByteCodec.copyBytes(contentLengthBytes, result, pos, contentLengthBytes.length);
            if (contentLength > 0) {
                pos += ByteCodec.copyBytes(contentBytes, result, pos, contentLength);
            }
            pos += ByteCodec.copyBytes(extraLengthBytes, result, pos, extraLengthBytes.length);
            if (extraLength > 0) {
                pos += ByteCodec.copyBytes(extraBytes, result, pos, extraLength);
            }
            result[pos++] = (byte) tagBytes.length;
            ByteCodec.copyBytes(tagBytes, result, pos, tagBytes.length);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        return result;
    }

    /**
     * Returns true only for flags 128; a notify (192) does not count as a response.
     */
    public final boolean isResponse() {
        return this.flags == 128;
    }

    @Override
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.packetId).append(XorStringCodec.xorTransform("").intern()).append(this.flags).append(XorStringCodec.xorTransform("").intern()).append(this.timestamp).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.name).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.content).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.extra).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.tag).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.charset).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.messageType).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.options).append(XorStringCodec.xorTransform("").intern());
        localStringBuilder.append(this.extraFlags).append(XorStringCodec.xorTransform("").intern()).append(this.extraInfo).append(XorStringCodec.xorTransform("").intern());
        return localStringBuilder.toString();
    }
}
