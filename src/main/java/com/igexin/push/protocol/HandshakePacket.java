/*
 * Builds and reads a packet of type 0x60. parse reads a version byte, then a name, a data block
 * and a host, each prefixed by a one-byte length. serialize writes a different layout: a zero
 * byte, the length-prefixed name, the bytes from CryptoHelper.encryptWithPublicKey behind a
 * two-byte length, and a hash from CryptoHelper.hashBytes behind a one-byte length.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.util.CryptoHelper;

public final class HandshakePacket extends BasePacket {
    public static final int DEFAULT_TYPE = 0x60;

    private byte version;
    public String name;
    private byte[] data;
    private String host;

    public HandshakePacket() {
        messageType = DEFAULT_TYPE;
        options = 0x4;
        // Turns the default 11 (0x0B) into 27 (0x1B).
        extraFlags = (byte) (extraFlags | 0x10);
    }

    /**
     * Returns an empty string instead of throwing on a decoding or range failure.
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
        // A length that runs past the array is logged; fields not yet reached keep their earlier
        // values.
        try {
            version = bytes[offset++];
            int nameLength = bytes[offset++] & 0xff;
            name = decodeString(bytes, offset, nameLength);
            offset += nameLength;
            int dataLength = bytes[offset++] & 0xff;
            data = new byte[dataLength];
            System.arraycopy(bytes, offset, data, 0, dataLength);
            offset += dataLength;
            int hostLength = bytes[offset++] & 0xff;
            host = decodeString(bytes, offset, hostLength);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    @Override
    public final byte[] serialize() {
        byte nameBytes[] = name.getBytes();
        // The hash input is built from the current time in whole seconds.
        byte aesKeyBytes[] = CryptoHelper.hashBytes(ByteCodec.emptyBytes((int) (System.currentTimeMillis() / 1000)));
        byte extraBytes[] = CryptoHelper.encryptWithPublicKey();

        int nameLength = 0x1 + 0x1 + nameBytes.length;
        // Size is 2 bytes for the zero byte and the name length, then the name, 2 for the extra
        // length, the extra bytes, and 1 for the hash length plus the hash.
        byte result[] = new byte[nameLength + 0x2 + extraBytes.length + 0x1 + aesKeyBytes.length];
        int offset = 0;
        result[offset++] = 0;
        result[offset++] = (byte) nameBytes.length;

        offset += ByteCodec.copyBytes(nameBytes, result, offset, nameBytes.length);
        offset += ByteCodec.writeShort((short) extraBytes.length, result, offset);
        offset += ByteCodec.copyBytes(extraBytes, result, offset, extraBytes.length);

        result[offset++] = (byte) aesKeyBytes.length;
        ByteCodec.copyBytes(aesKeyBytes, result, offset, aesKeyBytes.length);
        return result;
    }
}
