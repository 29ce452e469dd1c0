package com.igexin.push.protocol;

/** The server's answer to a login: result 1 is success. */
public final class LoginEvent extends BasePacket {
    public static final int TYPE = 0x14;
    public int result;

    public LoginEvent() {
        messageType = TYPE;
    }

    @Override
    public final void parse(byte[] bytes) {
        result = bytes[0];
    }

    @Override
    public final byte[] serialize() {
        return new byte[]{(byte) result};
    }
}
