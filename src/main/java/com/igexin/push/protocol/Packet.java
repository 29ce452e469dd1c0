package com.igexin.push.protocol;

import com.igexin.push.connect.protocol.BaseProtocol;

/**
 * One frame between the codecs: its type byte (trailerFlag), the header flags byte
 * (messageType), options and the payload with its length.
 */
public class Packet extends BaseProtocol {
    public int messageType;
    public byte trailerFlag;

    public void setPayload(byte[] data) {
        this.payload = data;
        this.payloadLength = data == null ? 0 : data.length;
    }

    public int getMessageType() {
        return messageType;
    }

    public void reset() {
    }
}
