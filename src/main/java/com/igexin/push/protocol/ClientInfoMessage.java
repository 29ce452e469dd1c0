/*
 * Encodes and decodes a client-info packet of message type 9: an 8-byte sequence id followed by up
 * to three strings in the order client id, alias, token, each preceded by one unsigned length
 * byte. parse fills the public fields from a received body and accepts a body that stops after any
 * field. serialize builds the body from the same fields and writes alias and token only when both
 * are non-empty.
 */
package com.igexin.push.protocol;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;

public final class ClientInfoMessage extends BasePacket {
    public String alias;
    public long sequenceId;
    public String clientId;
    public String token;
    public static final int TYPE = 9;

    /**
     * Fields start as empty strings, so serialize's isEmpty checks and its getBytes call on
     * clientId have non-null values to work on.
     */
    public ClientInfoMessage() {
        this.clientId = "";
        this.alias = "";
        this.token = "";
        this.messageType = TYPE;
    }

    /**
     * Decodes with the charset named by XorStringCodec. Any failure, such as an offset past the
     * data or an unsupported charset, gives an empty string rather than an exception.
     */
    private static String readString(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, XorStringCodec.xorTransform("").intern());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void parse(byte[] data) {
        int pos = 8;
        this.sequenceId = ByteCodec.readLong(data, 0);
        // A body of exactly 8 bytes carries only the sequence id, and all three strings keep their
        // defaults.
        if (data.length > 8) {
            int len = data[8] & 255;
            pos = 9;
            if (len > 0) {
                this.clientId = readString(data, 9, len);
                pos = 9 + len;
            }
        }

        int len;
        if (data.length > pos) {
            len = data[pos++] & 255;
            if (len > 0) {
                this.alias = readString(data, pos, len);
                pos += len;
            }
        }

        if (data.length > pos) {
            len = data[pos++] & 255;
            if (len > 0) {
                // pos is not advanced after the token because nothing follows it.
                this.token = readString(data, pos, len);
            }
        }

    }

    @Override
    public final byte[] serialize() {
        byte[] result;
        byte[] aliasBytes;
        // Example: clientId "ab", alias "x" and token "yz" give 16 bytes: length 2 at offset 8,
        // client id at 9-10, length 1 at 11, alias at 12, length 2 at 13, and token at 14-15.
        if (!TextUtils.isEmpty(this.alias) && !TextUtils.isEmpty(this.token)) {
            byte[] clientIdBytes = this.clientId.getBytes();
            aliasBytes = this.alias.getBytes();
            byte[] tokenBytes = this.token.getBytes();
            result = new byte[11 + clientIdBytes.length + 0 + aliasBytes.length + tokenBytes.length];
            ByteCodec.writeLong(this.sequenceId, result, 0);
            result[8] = (byte)clientIdBytes.length;
            System.arraycopy(clientIdBytes, 0, result, 9, clientIdBytes.length);
            result[9 + clientIdBytes.length] = (byte)aliasBytes.length;
            System.arraycopy(aliasBytes, 0, result, 10 + clientIdBytes.length, aliasBytes.length);
            result[10 + clientIdBytes.length + aliasBytes.length] = (byte)tokenBytes.length;
            System.arraycopy(tokenBytes, 0, result, 11 + clientIdBytes.length + aliasBytes.length, tokenBytes.length);
        } else {
            // aliasBytes is reused here for the client id. Without both alias and token, only the
            // sequence id and the length-prefixed client id are written, so an alias on its own is
            // dropped.
            aliasBytes = this.clientId.getBytes();
            result = new byte[9 + aliasBytes.length + 0];
            ByteCodec.writeLong(this.sequenceId, result, 0);
            result[8] = (byte)aliasBytes.length;
            System.arraycopy(aliasBytes, 0, result, 9, aliasBytes.length);
        }

        return result;
    }
}
