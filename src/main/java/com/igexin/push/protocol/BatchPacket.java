/*
 * Encodes and decodes a packet of type 4. It is made of a timestamp, a flags byte with a 24-bit
 * status, a length-prefixed run of typed items, a length-prefixed text and a trailing two-byte
 * interval. serialize writes all of these; parse reads back all but the interval and decodes only
 * items of type 1 or 4 into strings. The interval starts from PushConfig2.interval when the packet
 * is created.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BatchPacket extends BasePacket {
    public static final int DEFAULT_TYPE = 0x4;

    public long timestamp;
    public byte flags;
    public int status;
    public List<BatchItem> items;
    public String text;
    public short interval = (short) PushConfig2.interval;

    public BatchPacket() {
        messageType = DEFAULT_TYPE;
        options = 0x14;
    }


    /**
     * Returns an empty string instead of throwing when the bytes can't be decoded, for example
     * when offset plus length runs past the array.
     */
    private static String decodeString(byte[] bytes, int offset, int length) {
        try {
            return new String(bytes, offset, length, XorStringCodec._se_v1("").intern());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void parse(byte[] bytes) {
        int offset = 0;

        timestamp = ByteCodec.readLong(bytes, offset);
        offset += 8;

        flags = bytes[offset];
        // Byte 8 is both the flags value and the top byte of the int read at 8; masking keeps the
        // lower 24 bits as status. This matches serialize, which packs flags above status.
        status = ByteCodec.readInt(bytes, offset) & 0xFFFFFF;
        offset += 4;

        // The item block is optional. Its first byte counts the bytes, not the items, that follow,
        // and parsing stops at that end. Each item is a type byte, a length byte and that many
        // value bytes; offset moves past the value even for types that aren't decoded.
        if (bytes.length > offset) {
            int i = bytes[offset++] & 0xff;
            if (i > 0) {
                items = new ArrayList<>();
                int end = offset + i;
                while (offset < end) {
                    BatchItem item = new BatchItem();
                    items.add(item);
                    byte type = bytes[offset++];
                    int length = bytes[offset++] & 0xff;
                    item.type = type;
                    switch (type) {
                        case 0x1:
                        case 0x4:
                            if (length > 0) {
                                try {
                                    item.value = new String(bytes, offset, length, XorStringCodec._se_v1("").intern());
                                } catch (Exception e) {
                                    PushLogger.logException(e);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    offset += length;
                }
            }
        }

        if (bytes.length > offset) {
            // Arguments are evaluated left to right, so offset + 1 uses the position of the length
            // byte before offset++ moves past it, and the text starts just after that byte.
            text = decodeString(bytes, offset + 1, bytes[offset++] & 0xff);
        }
    }

    @Override
    public final byte[] serialize() {
        // Concatenates every item's bytes. itemsBytes is refreshed after each write, so it ends up
        // holding all of them, or stays null when there are no items.
        byte[] itemsBytes = null;
        if (items != null && items.size() > 0) {
            ByteArrayOutputStream itemsBos = new ByteArrayOutputStream();
            for (BatchItem item : items) {
                byte[] itemBytes = item.toBytes();
                try {
                    itemsBos.write(itemBytes);
                    itemsBytes = itemsBos.toByteArray();
                } catch (IOException e) {
                    PushLogger.logException(e);
                }
            }
            try {
                itemsBos.close();
            } catch (IOException e) {
                PushLogger.logException(e);
            }
        }

        int payloadLength = 0;
        // Counts the one item-length byte plus the item bytes.
        int itemsSize = 1;
        if (itemsBytes != null) {
            payloadLength = itemsBytes.length;
            itemsSize = payloadLength + 1;
        }
        // Size is the items block, 8 for the timestamp, 4 for flags and status, the text, 2 for
        // the interval and 1 for the text length. Example: no items and a 2-byte text give 1 + 8 +
        // 4 + 2 + 2 + 1 = 18, with the text length at 13, the text at 14 to 15 and the interval at
        // 16 to 17.
        byte data[] = new byte[itemsSize + 8 + 4 + text.getBytes().length + 2 + 1];
        ByteCodec.writeLong(timestamp, data, 0);
        ByteCodec.writeInt((flags & 0xFF) << 0x18 | status, data, 8);

        // Holds the item block's byte count, the same value parse uses to find the block's end; it
        // is 0 when there are no items.
        data[12] = (byte) payloadLength;
        int offset = 13;
        if (payloadLength > 0) {
            offset = 13 + ByteCodec.copyBytes(itemsBytes, data, 13, payloadLength);
        }

        byte[] bytes = text.getBytes();

        data[offset++] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, offset, bytes.length);
        offset += bytes.length;

        ByteCodec.writeShort(interval, data, offset);
        return data;
    }
}
