/*
 * Turns Packet objects into byte frames and reads such frames back from a TransportReader. encode
 * writes a fixed header (a 4-byte marker, lengths, version, flag byte, seed bytes, options and a
 * digest from CryptoHelper.buildPacket) and, when the packet has a positive trailer flag, an
 * 11-byte trailer and the payload, which may first be gzipped and encrypted. decode checks the
 * marker in the first 8 bytes and hands the rest to parseBody for version 7 or parseEncryptedBody
 * for version 1. parseBody uses the static lastSeqId, shared by every instance, to demand rising
 * sequence ids, while parseEncryptedBody keeps a per-instance session key between frames.
 */
package com.igexin.push.codec;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.codec.ThreadPool;
import com.igexin.codec.ByteCodec;
import com.igexin.core.kit.common.network.stream.TransportReader;
import com.igexin.log.core.PushLogger;
import com.igexin.core.security.Codec;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.protocol.Packet;
import com.igexin.push.util.CryptoHelper;

import java.io.IOException;
import java.util.Arrays;

public class PacketCodec extends BaseCodec {
    public static final String TAG = "";
    /**
     * Highest sequence id accepted by parseBody. It is static, so all instances share it. Starting
     * at -1 lets the first frame carry any id of 0 or more, and parseBody resets it to -1 when an
     * id fails to rise.
     */
    public static int lastSeqId = -1;
    /**
     * Key bytes that parseEncryptedBody reads from cipher-mode-48 frames. They stay on the
     * instance, so a later frame that carries no key reuses the last one; the field is null until
     * one arrives.
     */
    private byte[] sessionKey;

    private PacketCodec(String str) {
        super(str, (byte) 0);
    }

    /**
     * Casts readValue's unsigned 0-255 result back to byte, so 128 to 255 come back negative;
     * callers that test > 0 treat those as zero length.
     */
    private static byte readByte(TransportReader transportReader) throws IOException {
        return (byte) readValue(transportReader, 1);
    }

    /**
     * Also builds a MessageCodec and passes it this codec. The MessageCodec is not stored here,
     * and only the PacketCodec is returned.
     */
    public static BaseCodec create() {
        PacketCodec packetCodec = new PacketCodec(XorStringCodec._se_v1("").intern());
        new MessageCodec(XorStringCodec._se_v1("").intern(), packetCodec);
        return packetCodec;
    }

    /**
     * Fills a BaseProtocol header the same way encode's opening steps do, without the body
     * encryption or the byte layout. totalLength starts at 11 for the fixed header bytes, then
     * adds the seed length and the digest length; for example, an 8-byte seed and a 16-byte digest
     * give 35.
     */
    private static BaseProtocol toPacket(Packet packet) {
        BaseProtocol baseProtocol = new BaseProtocol();
        baseProtocol.magic = 1944742139;
        baseProtocol.setMessageType(packet.messageType);
        baseProtocol.hasBody = packet.trailerFlag > 0 ? 1 : 0;
        baseProtocol.version = 7;
        baseProtocol.totalLength = 11;
        baseProtocol.options = packet.options;
        baseProtocol.totalLength += CryptoHelper.getSeedBytes().length;
        if (packet.payloadLength > 0) {
            baseProtocol.sequence = CryptoHelper.nextSequence();
            baseProtocol.timestamp = (int) (System.currentTimeMillis() / 1000);
            baseProtocol.payload = CryptoHelper.buildPacket(packet, baseProtocol.sequence, baseProtocol.timestamp);
            baseProtocol.payloadLength = baseProtocol.payload.length;
            baseProtocol.totalLength += baseProtocol.payloadLength;
        } else if (baseProtocol.cipherMode == 0) {
            baseProtocol.payloadLength = 0;
            baseProtocol.totalLength += baseProtocol.payloadLength;
        }
        ThreadPool.preparePacket();
        return baseProtocol;
    }

    /**
     * Reads the rest of a version-7 frame after decode's 8 bytes: a length-prefixed seed that is
     * skipped, the options byte, the sender's digest, and, when hasBody is set, an 11-byte trailer
     * and body. The body is decrypted and decompressed. The digest is then rebuilt with the
     * trailer's sequence id and timestamp and must match the header copy byte for byte, or null is
     * returned.
     */
    private static Object parseBody(TransportReader transportReader, BaseProtocol baseProtocol) throws Exception {
        // Cipher mode 48 is not accepted for version 7: null is returned before any further bytes
        // are read.
        if (baseProtocol.cipherMode == 48) {
            PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
            return null;
        }
        byte readByte = readByte(transportReader);
        if (readByte > 0) {
            readBytes(transportReader, readByte);
        }
        baseProtocol.options = readByte(transportReader);
        // The digest length is one byte, so values above 127 turn negative through readByte and no
        // digest bytes are read.
        baseProtocol.payloadLength = readByte(transportReader);
        if (baseProtocol.payloadLength > 0) {
            baseProtocol.payload = readBytes(transportReader, baseProtocol.payloadLength);
        }
        if (baseProtocol.hasBody == 0) {
            Packet packet = new Packet();
            packet.version = baseProtocol.version;
            packet.trailerFlag = (byte) 0;
            return packet;
        }
        int i;
        // Trailer layout: bytes 0-3 hold the sequence id, 4-7 the timestamp, 8-9 the signed body
        // length and 10 the trailer flag, matching what encode writes after the header.
        byte[] readBytes = readBytes(transportReader, 11);
        int readInt = ByteCodec.readInt(readBytes, 0);
        // Sequence ids must keep growing; a stale one resets the counter and fails the read.
        if (readInt > lastSeqId) {
            // The id is stored before the body is checked, so a frame later rejected by decryption
            // or by the digest still raises the bar. For example, ids 5 then 6 are accepted, and a
            // following 6 resets the counter and throws.
            lastSeqId = readInt;
            i = ByteCodec.readInt(readBytes, 4);
            short readShort = ByteCodec.readShort(readBytes, 8);
            int i2 = readBytes[10] & 255;
            Packet packet2 = new Packet();
            packet2.payloadLength = readShort;
            packet2.trailerFlag = (byte) i2;
            packet2.version = baseProtocol.version;
            packet2.cipherMode = baseProtocol.cipherMode;
            byte[] decryptWithDerivedKey;
            if (readShort > 0) {
                decryptWithDerivedKey = readBytes(transportReader, readShort);
                // Mode 16 reverses encode's primary-key encryption. The key input is the hash of
                // the timestamp's bytes, so it only works with the timestamp the sender wrote into
                // the trailer.
                if (baseProtocol.cipherMode == 16) {
                    decryptWithDerivedKey = CryptoHelper.decryptWithPrimaryKey(decryptWithDerivedKey, CryptoHelper.hashBytes(ByteCodec.emptyBytes(i)));
                } else if (baseProtocol.cipherMode == 32) {
                    // Mode 32 is only decrypted when the trailer flag is 26; any other flag drops
                    // the frame.
                    if (i2 == 26) {
                        PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
                        decryptWithDerivedKey = CryptoHelper.decryptWithDerivedKey(decryptWithDerivedKey, ByteCodec.emptyBytes(i));
                    } else {
                        return null;
                    }
                } else if (baseProtocol.cipherMode != (byte) 0) {
                    return null;
                }
                // -128 is the byte 0x80, the same bit encode tests with (compressionFlag & 192) ==
                // 128 before gzipping.
                if (baseProtocol.compressionFlag == -128) {
                    decryptWithDerivedKey = ByteCodec.gunzip(decryptWithDerivedKey);
                } else if (baseProtocol.compressionFlag != (byte) 0) {
                    return null;
                }
                packet2.setPayload(decryptWithDerivedKey);
                // Rebuilds the digest from the decoded packet, the received sequence id and the
                // timestamp, as encode does. Any change to the body, id or timestamp makes it
                // differ from the header copy.
                decryptWithDerivedKey = CryptoHelper.buildPacket(packet2, readInt, i);
                if (!Arrays.equals(baseProtocol.payload, decryptWithDerivedKey)) {
                    PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern(), new Object[0]);
                    return null;
                }
            } else if (packet2.payloadLength < 0) {
                PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern(), new Object[0]);
                return null;
            }
            return packet2;
        }
        lastSeqId = -1;
        throw new Exception(XorStringCodec._se_v1("").intern());
    }

    /**
     * Allocates exactly i bytes and fills them with readFully; a negative i throws
     * NegativeArraySizeException at the allocation.
     */
    private static byte[] readBytes(TransportReader transportReader, int i) throws IOException {
        byte[] bytes = new byte[i];
        transportReader.readFully(bytes);
        return bytes;
    }

    /**
     * Reads i bytes and decodes them by width: 1 as an unsigned byte (0-255), and 2 and 4 through
     * ByteCodec. Any other width still consumes the bytes but returns 0.
     */
    private static int readValue(TransportReader transportReader, int i) throws IOException {
        byte[] readBytes = readBytes(transportReader, i);
        if (i == 1) {
            return readBytes[0] & 255;
        }
        if (i == 2) {
            return ByteCodec.readShort(readBytes, 0);
        }
        return i == 4 ? ByteCodec.readInt(readBytes, 0) : 0;
    }

    /**
     * Reads the rest of a version-1 frame: an optional session key for cipher mode 48, then a
     * 3-byte trailer of signed body length and trailer flag, then the body. Unlike parseBody,
     * there is no seed, digest or sequence check, and the trailer flag must be 26.
     */
    private Object parseEncryptedBody(TransportReader transportReader, BaseProtocol baseProtocol) throws Exception {
        if (baseProtocol.cipherMode == 48) {
            // The key length is one byte; 128 to 255 turn negative here, so no key is read and the
            // earlier sessionKey stays in place.
            byte readValue = (byte) readValue(transportReader, 1);
            if (readValue > 0) {
                this.sessionKey = readBytes(transportReader, readValue);
            }
        }
        if (baseProtocol.hasBody == 0) {
            Packet packet = new Packet();
            packet.version = baseProtocol.version;
            packet.trailerFlag = (byte) 0;
            return packet;
        }
        byte[] readBytes = readBytes(transportReader, 3);
        short readShort = ByteCodec.readShort(readBytes, 0);
        int i = readBytes[2] & 255;
        Packet packet2 = new Packet();
        packet2.payloadLength = readShort;
        packet2.trailerFlag = (byte) i;
        packet2.version = baseProtocol.version;
        // A frame with another trailer flag is dropped after its 3 trailer bytes are read; a flag
        // of 26 with a length of 0 or less returns the packet without a body.
        if (i != 26) {
            PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
            return null;
        } else if (packet2.payloadLength <= 0) {
            return packet2;
        } else {
            byte[] readBytes2 = readBytes(transportReader, readShort);
            if (baseProtocol.cipherMode == 48) {
                // Without a session key from the stream, fall back to the shared default key.
                readBytes2 = CodecUtils.transform(readBytes2,
                        this.sessionKey == null ? ThreadPool.prepare().key : Codec.createKey(this.sessionKey));
            }
            // Decompression comes after decryption, the reverse of encode's gzip-then-encrypt
            // order.
            if (baseProtocol.compressionFlag == -128) {
                readBytes2 = ByteCodec.gunzip(readBytes2);
            } else if (baseProtocol.compressionFlag != (byte) 0) {
                return null;
            }
            packet2.setPayload(readBytes2);
            return packet2;
        }
    }

    private static short readShort(TransportReader transportReader) throws IOException {
        return (short) readValue(transportReader, 2);
    }

    private static int readInt(TransportReader transportReader) throws IOException {
        return readValue(transportReader, 4);
    }

    @Override
    public final Object encode(Object object) throws Exception {
        int i;
        if (object instanceof Packet) {
            Packet packet = (Packet) object;
            BaseProtocol baseProtocol = new BaseProtocol();
            baseProtocol.magic = 1944742139;
            baseProtocol.setMessageType(packet.messageType);
            baseProtocol.hasBody = packet.trailerFlag > 0 ? 1 : 0;
            baseProtocol.version = 7;
            baseProtocol.totalLength = 11;
            baseProtocol.options = packet.options;
            baseProtocol.totalLength += CryptoHelper.getSeedBytes().length;
            // Only packets with a body get a sequence id, a timestamp in whole seconds and a
            // digest. The same id and timestamp go into the trailer, and the timestamp also feeds
            // the encryption key below.
            if (packet.payloadLength > 0) {
                baseProtocol.sequence = CryptoHelper.nextSequence();
                baseProtocol.timestamp = (int) (System.currentTimeMillis() / 1000);
                baseProtocol.payload = CryptoHelper.buildPacket(packet, baseProtocol.sequence, baseProtocol.timestamp);
                baseProtocol.payloadLength = baseProtocol.payload.length;
                baseProtocol.totalLength += baseProtocol.payloadLength;
            } else if (baseProtocol.cipherMode == 0) {
                baseProtocol.payloadLength = 0;
                baseProtocol.totalLength += baseProtocol.payloadLength;
            }
            ThreadPool.preparePacket();
            // Only the body of a packet with a trailer is transformed: gzip first, then the
            // encryption chosen by the two cipher bits under mask 48.
            if (packet.trailerFlag > 0 && packet.payloadLength > 0) {
                if ((baseProtocol.compressionFlag & 192) == 128) {
                    packet.setPayload(ByteCodec.gzipCompress(packet.payload));
                }
                if ((baseProtocol.cipherMode & 48) == 16) {
                    byte[] hashBytes = CryptoHelper.hashBytes(ByteCodec.emptyBytes(baseProtocol.timestamp));
                    // With options bit 16 set, mode 16 sends the body unencrypted.
                    if ((baseProtocol.options & 16) != 16) {
                        packet.setPayload(CryptoHelper.encryptWithPrimaryKey(packet.payload, hashBytes));
                    }
                } else if ((baseProtocol.cipherMode & 48) != 0) {
                    if ((baseProtocol.cipherMode & 48) == 48) {
                        PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
                        PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern(), new Object[0]);
                        return null;
                    } else if ((baseProtocol.cipherMode & 48) == 32) {
                        PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
                        PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern(), new Object[0]);
                        packet.setPayload(CryptoHelper.encryptWithDerivedKey(packet.payload, ByteCodec.emptyBytes(baseProtocol.timestamp)));
                    } else {
                        String message = XorStringCodec._se_v1("").intern();
                        String suffix = XorStringCodec._se_v1("").intern();
                        PushLogger.errorTagged(TAG, message + (baseProtocol.cipherMode & 48) + suffix);
                        PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern() + (baseProtocol.cipherMode & 48) + suffix, new Object[0]);
                        return null;
                    }
                }
            }
            // Size example: an 8-byte seed and a 16-byte digest give totalLength 35, and a trailer
            // body of 100 bytes at this point adds 100 + 11, for 146 bytes.
            i = baseProtocol.totalLength;
            if (packet.trailerFlag > 0) {
                i += packet.payloadLength + 11;
            }
            byte[] bArr = new byte[i];
            // Header layout: bytes 0-3 hold the marker, 4 totalLength (one byte, so only its low 8
            // bits), 5 the version, 6 the flag byte, 7 hasBody and 8 the seed length, followed by
            // the seed.
            ByteCodec.writeInt(1944742139, bArr, 0);
            bArr[4] = (byte) baseProtocol.totalLength;
            bArr[5] = (byte) baseProtocol.version;
            // The flag byte is the OR of the compression, cipher and extra bits; decode passes
            // this byte to setMessageType.
            baseProtocol.flags |= baseProtocol.compressionFlag;
            baseProtocol.flags |= baseProtocol.cipherMode;
            baseProtocol.flags |= baseProtocol.extraFlags;
            bArr[6] = (byte) baseProtocol.flags;
            bArr[7] = (byte) baseProtocol.hasBody;
            byte[] seedBytes = CryptoHelper.getSeedBytes();
            bArr[8] = (byte) seedBytes.length;
            // i takes copyBytes' return as the seed length, which puts options right after the
            // seed at i + 9.
            i = ByteCodec.copyBytes(seedBytes, bArr, 9, seedBytes.length);
            baseProtocol.options |= baseProtocol.firstOptionFlag;
            baseProtocol.options |= baseProtocol.secondOptionFlag;
            baseProtocol.options |= baseProtocol.thirdOptionFlag;
            baseProtocol.options |= baseProtocol.fourthOptionFlag;
            bArr[i + 9] = baseProtocol.options;
            int i2 = i + 10;
            // A one-byte digest length and the digest follow options, or a single 0 when the
            // packet has no body.
            if (packet.payloadLength > 0) {
                bArr[i2] = (byte) baseProtocol.payloadLength;
                i2++;
                i2 += ByteCodec.copyBytes(baseProtocol.payload, bArr, i2, baseProtocol.payloadLength);
            } else {
                bArr[i2] = (byte) 0;
                i2++;
            }
            // The trailer is the sequence id, timestamp, two-byte body length and trailer flag, 11
            // bytes in all, followed by the body. The write offset advances by each helper's
            // return value.
            if (packet.trailerFlag > 0) {
                i = i2 + ByteCodec.writeInt(baseProtocol.sequence, bArr, i2);
                int writeInt = i + ByteCodec.writeInt(baseProtocol.timestamp, bArr, i);
                i2 = writeInt + ByteCodec.writeShort(packet.payloadLength, bArr, writeInt);
                bArr[i2] = packet.trailerFlag;
                i = i2 + 1;
                if (packet.payloadLength > 0) {
                    ByteCodec.copyBytes(packet.payload, bArr, i, packet.payloadLength);
                }
            }
            return bArr;
        }
        return null;
    }

    @Override
    public final Object decode(Object object) throws Exception {
        // Anything other than a TransportReader is logged and yields null.
        TransportReader transportReader = (TransportReader) (object instanceof TransportReader ? object : null);
        if (transportReader == null) {
            PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern());
            PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern(), new Object[0]);
            return null;
        }
        // The first 8 bytes are consumed before the marker is checked, so a mismatch returns null
        // with them already read.
        byte[] readBytes = readBytes(transportReader, 8);
        if (ByteCodec.readInt(readBytes, 0) == 1944742139) {
            BaseProtocol baseProtocol = new BaseProtocol();
            baseProtocol.totalLength = readBytes[4] & 255;
            baseProtocol.version = readBytes[5] & 255;
            baseProtocol.setMessageType(readBytes[6]);
            baseProtocol.hasBody = readBytes[7] & 255;
            // Version 7 frames carry a seed, a digest and a sequence check; version 1 frames use
            // the simpler session-key layout.
            if (baseProtocol.version == 7) {
                return parseBody(transportReader, baseProtocol);
            } else if (baseProtocol.version == 1) {
                return parseEncryptedBody(transportReader, baseProtocol);
            } else {
                PushLogger.errorTagged(TAG, XorStringCodec._se_v1("").intern() + baseProtocol.version
                        + XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern() + baseProtocol.version
                        + XorStringCodec._se_v1("").intern(), new Object[0]);
                return null;
            }
        }
        return null;
    }
}
