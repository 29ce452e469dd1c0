/*
 * Carries four client strings (alias, id, token and extra) as a packet of type 6. Each string is a
 * one-byte length followed by its bytes, and they are written and read in that order. The
 * constructors replace null arguments with empty strings so serialize has bytes to measure; reset
 * sets all four to null.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;

public final class ClientInfoPacket extends BasePacket {
    public static final int DEFAULT_TYPE = 6;

    String id;
    String alias;
    String token;
    String extra;

    public ClientInfoPacket() {
        messageType = DEFAULT_TYPE;
        options = (byte) (0x10 | 0x4);
        alias = id = this.token = this.extra = "";
    }

    public ClientInfoPacket(String id, String alias, String token, String extra) {
        messageType = DEFAULT_TYPE;
        options = (byte) (0x10 | 0x4);
        this.id = id == null ? "" : id;
        this.alias = alias == null ? "" : alias;
        this.token = token == null ? "" : token;
        this.extra = extra == null ? "" : extra;
    }

    private String getToken() {
        return token;
    }

    @Override
    public final void reset() {
        id = null;
        alias = null;
        token = null;
        extra = null;
    }

    // Four strings, each preceded by a one-byte length
    @Override
    public final void parse(byte[] bytes) {
        int offset = 0;
        int idLength;
        int aliasLength;
        int tokenLength;
        int extLength;
        String charset = XorStringCodec._se_v1("").intern();

        // Decodes with one fixed charset. If a length runs past the array, the exception is logged
        // and the fields not yet reached keep their earlier values.
        try {
            aliasLength = bytes[offset++] & 0xff;
            alias = new String(bytes, offset, aliasLength, charset);
            offset += aliasLength;

            idLength = bytes[offset++] & 0xff;
            id = new String(bytes, offset, idLength, charset);
            offset += idLength;

            tokenLength = bytes[offset++] & 0xff;
            token = new String(bytes, offset, tokenLength, charset);
            offset += tokenLength;

            extLength = bytes[offset++] & 0xff;
            extra = new String(bytes, offset, extLength, charset);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] aliasBytes = alias.getBytes();
        byte[] idBytes = id.getBytes();
        byte[] tokenBytes = token.getBytes();
        byte[] extraBytes = extra.getBytes();
        // Four length bytes plus the string bytes, which come from String.getBytes() in the
        // platform default charset. Example: alias a, id empty, token tk and extra empty give 1 +
        // 0 + 2 + 0 + 4 = 7 bytes: 1, a, 0, 2, t, k, 0.
        int size = aliasBytes.length + idBytes.length + tokenBytes.length + extraBytes.length + 4;
        byte[] result = new byte[size];
        int offset = 0;

        // Each length is cast to a byte, and parse reads it back as 0 to 255 through & 0xff.
        result[offset++] = (byte) aliasBytes.length;
        System.arraycopy(aliasBytes, 0, result, offset, aliasBytes.length);
        offset += aliasBytes.length;

        result[offset++] = (byte) idBytes.length;
        System.arraycopy(idBytes, 0, result, offset, idBytes.length);
        offset += idBytes.length;

        result[offset++] = (byte) tokenBytes.length;
        System.arraycopy(tokenBytes, 0, result, offset, tokenBytes.length);
        offset += tokenBytes.length;

        result[offset++] = (byte) extraBytes.length;
        System.arraycopy(extraBytes, 0, result, offset, extraBytes.length);
        return result;
    }
}
