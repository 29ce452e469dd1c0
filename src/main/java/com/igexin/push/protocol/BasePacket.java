/*
 * Base for the push packets: it holds the message type and option bytes that each subclass sets in
 * its constructor. It also maps charset names to six-bit codes and back, so subclasses can store a
 * string's encoding in the low bits of a flags byte. Subclasses implement parse to fill their
 * fields from a byte array and serialize to build the bytes. typeCodeOf is used when writing and
 * charsetOf when reading, so the two mappings must stay in step.
 */
package com.igexin.push.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.protocol.Packet;

public abstract class BasePacket extends Packet {
    public int messageType;
    public byte options;
    /**
     * Defaults to 11 (0x0B); HandshakePacket ORs in 0x10, giving 27 (0x1B).
     */
    public byte extraFlags = 11;

    // Charset codes, kept in the low six bits of a flags byte
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_TWENTY_FIVE = 25;
    public static final int TYPE_TWENTY_SIX = 26;
    public static final int TYPE_TWENTY_SEVEN = 27;
    public static final int TYPE_SIXTEEN = 16;
    public static final int TYPE_SEVENTEEN = 17;
    public static final int TYPE_THIRTY_THREE = 0x21;
    public static final int TYPE_XC0 = 0xC0;

    @Override
    public final int getMessageType() {
        return messageType;
    }

    /**
     * Compares the name against each known charset name in turn and returns the first matching
     * code. A name that matches none of them yields TYPE_ONE, so an unknown charset is written as
     * code 1.
     */
    protected static int typeCodeOf(String charsetName) {
        if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_ONE;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_TWO;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_SIXTEEN;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_SEVENTEEN;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_TWENTY_FIVE;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_TWENTY_SIX;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_TWENTY_SEVEN;
        } else if (charsetName.equals(XorStringCodec._se_v1("").intern())) {
            return TYPE_THIRTY_THREE;
        } else {
            return TYPE_ONE;
        }
    }

    /**
     * Masks off the top two bits, which subclasses use as their own flags, and maps the remaining
     * code back to a name. Codes 0 and 1, and any code not listed, return the value set before the
     * switch. Example: 0xD9 & 0x3F = 0x19 = 25, which takes the TYPE_TWENTY_FIVE case.
     */
    protected static String charsetOf(byte flagByte) {
        String charset = XorStringCodec._se_v1("").intern();
        switch (flagByte & 0x3F) {
            case TYPE_TWO:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_SIXTEEN:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_SEVENTEEN:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_THIRTY_THREE:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_TWENTY_FIVE:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_TWENTY_SIX:
                charset = XorStringCodec._se_v1("").intern();
                break;
            case TYPE_TWENTY_SEVEN:
                charset = XorStringCodec._se_v1("").intern();
                break;
            default:
                break;
        }
        return charset;
    }

    /**
     * Does nothing here; subclasses that hold strings or arrays override it to null them.
     */
    @Override
    public void reset() {

    }

    public abstract void parse(byte[] bytes);

    public abstract byte[] serialize();
}
