/*
 * Exercises the codec chain from PacketCodec.create. It checks encoding, decoding of frames in the
 * server's version-7 layout read through SocketInput, header fields kept when a batch is encoded,
 * and refusal of a repeated sequence id. PacketCodec.lastSeqId is static and shared by every
 * codec, so the tests that decode reset it to -1 first, as for a fresh connection. The last test
 * compares ByteCodec's base64 with java.util.Base64 and checks its varint bytes.
 */
package com.igexin.push.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.codec.ByteCodec;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.net.transport.SocketInput;
import com.igexin.push.connect.protocol.AckMessage;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.push.protocol.LoginEvent;
import com.igexin.push.protocol.Packet;
import com.igexin.push.protocol.StatusEvent;
import com.igexin.push.protocol.StatusPacket;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
    /**
     * Incremented before each frame is built, so frames get ids 1001, 1002 and so on, each larger
     * than any earlier one in the run.
     */
    private static int seq = 1000;

    /** A version-7 frame as the server sends it: no seed, no signature, then the 11-byte trailer and the body. */
    private static byte[] serverFrame(BasePacket message) {
        byte[] body = message.serialize();
        // An 11-byte header (int plus seven single bytes) and an 11-byte trailer (int, int, short,
        // type byte), so a one-byte body gives 23 bytes.
        ByteBuffer buf = ByteBuffer.allocate(11 + 11 + body.length);
        buf.putInt(1944742139).put((byte) 11).put((byte) 7).put((byte) 0).put((byte) 1);
        buf.put((byte) 0).put((byte) 0).put((byte) 0);
        // The sequence id comes from the counter, the second int is fixed, and the short carries
        // the body length, which limits a body to what fits in a short.
        buf.putInt(++seq).putInt(12345).putShort((short) body.length).put((byte) message.messageType).put(body);
        return buf.array();
    }

    private static Object decode(BaseCodec codec, byte[] frame) throws Exception {
        return codec.decodeChain(new SocketInput(new ByteArrayInputStream(frame)));
    }

    @Test
    public void codecChainEncodesAndDecodesEachPacketType() throws Exception {
        PacketCodec.lastSeqId = -1; // a new connection
        BaseCodec codec = PacketCodec.create();

        byte[] heartbeat = (byte[]) codec.encodeChain(new HeartbeatMessage());
        assertEquals(11, heartbeat.length);
        assertTrue(decode(codec, heartbeat) instanceof HeartbeatMessage);

        StatusPacket status = new StatusPacket();
        status.value = 0x1122334455L;
        // Calling prev.encode runs only the stage before the byte encoder, so the intermediate
        // Packet can be inspected instead of finished bytes.
        Packet packet = (Packet) codec.prev.encode(status);
        assertEquals(5, packet.trailerFlag);
        assertArrayEquals(status.serialize(), packet.payload);
        // The value needs five bytes, more than an int holds, so the round trip shows the full
        // long is carried.
        StatusPacket statusBack = (StatusPacket) decode(codec, serverFrame(status));
        assertEquals(0x1122334455L, statusBack.value);

        LoginEvent login = new LoginEvent();
        login.result = 1;
        assertEquals(1, ((LoginEvent) decode(codec, serverFrame(login))).result);

        StatusEvent statusEvent = new StatusEvent();
        statusEvent.status = 3;
        assertEquals(3, ((StatusEvent) decode(codec, serverFrame(statusEvent))).status);

        AckMessage ack = new AckMessage();
        ack.messageId = 77L;
        assertEquals(77L, ((AckMessage) decode(codec, serverFrame(ack))).messageId);

        ClientInfoMessage info = new ClientInfoMessage();
        info.sequenceId = 42L;
        assertEquals(42L, ((ClientInfoMessage) decode(codec, serverFrame(info))).sequenceId);
    }

    @Test
    public void batchedMessagesKeepTheirHeaderFields() throws Exception {
        BaseCodec codec = PacketCodec.create();
        StatusPacket first = new StatusPacket();
        first.options = 16;
        first.extraFlags = 3;
        LoginEvent second = new LoginEvent();
        second.options = 4;

        // An array of messages encodes to an array of Packets in the same order, each with its own
        // options and type.
        Packet[] packets = (Packet[]) codec.prev.encode(new BasePacket[] {first, second});

        assertEquals(16, packets[0].options);
        assertEquals(3, packets[0].messageType);
        assertEquals(4, packets[1].options);
        assertEquals(11, packets[1].messageType);
    }

    @Test
    public void staleSequenceIdFailsTheRead() throws Exception {
        PacketCodec.lastSeqId = -1; // a new connection
        BaseCodec codec = PacketCodec.create();
        LoginEvent login = new LoginEvent();
        byte[] first = serverFrame(login);
        // The first read records this frame's sequence id; feeding the same bytes again repeats
        // that id.
        decode(codec, first);
        try {
            decode(codec, first);
            throw new AssertionError("a repeated sequence id was accepted");
        } catch (AssertionError e) {
            throw e;
        } catch (Exception expected) {
        }
    }

    @Test
    public void byteCodecBase64AndVarints() {
        byte[] data = "any carnal pleasure.".getBytes();
        assertEquals(Base64.getEncoder().encodeToString(data), new String(ByteCodec.encodeBytes(data)));
        // Groups run most significant first: 300 >> 7 is 2, sent with the continuation bit as
        // 0x82, then 300 & 0x7F is 44, that is 0x2C; 127 fits in one byte without the bit.
        assertArrayEquals(new byte[]{(byte) 0x82, 0x2C}, ByteCodec.encodeVarint(300));
        assertArrayEquals(new byte[]{0x7F}, ByteCodec.encodeVarint(127));
    }
}
