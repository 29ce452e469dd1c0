/*
 * Tests PacketBuilder and PacketHandler. Session, register and report packets are built and read
 * back through PacketHeader for length, version and command. Replies made by the local helper are
 * parsed into header and body for a plain type, an AltCipher-encrypted type and a packet too short
 * to hold a header.
 */
package cn.jiguang.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import cn.jiguang.util.AltCipher;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    /**
     * Builds a reply with a 20-byte header: total length, version 1, command, encrypt type, a zero
     * byte, a zero int, the short 7, the 8-byte rid, then the body.
     */
    private static byte[] reply(int command, int encryptType, long rid, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(20 + body.length);
        b.putShort((short) (20 + body.length)).put((byte) 1).put((byte) command).put((byte) encryptType)
                .put((byte) 0).putInt(0).putShort((short) 7).putLong(rid).put(body);
        return b.array();
    }

    // Built packets carry their own length, version and command; replies are parsed back into header
    // and body: a plain body (type 127) as sent, a type-2 body decrypted with the session key, a short
    // packet refused.
    @Test
    public void buildsPacketsAndParsesReplies() throws Exception {
        byte[] session = PacketBuilder.buildSessionPacket(11L, 22, 33L, (short) 1, 2, 290, 0);
        PacketHeader h = new PacketHeader(false, session);
        // The length written in each built packet equals its real array length.
        assertEquals(session.length, h.length);
        assertEquals(8, h.version);
        assertEquals(2, h.command);

        byte[] register = PacketBuilder.buildRegisterPacket(1L, 2L, "key", "pkg", "bundle", 3L, (byte) 1, 0,
                "1.0", "14", "vendor", "127.0.0.1", 0, 1, "");
        h = new PacketHeader(false, register);
        assertEquals(register.length, h.length);
        // A register packet carries version 0x1E and command 1.
        assertEquals(0x1E, h.version);
        assertEquals(1, h.command);

        byte[] report = PacketBuilder.buildReportPacket(5L, "a,b", "50", "1.0", "2.0", 290L, "mac");
        h = new PacketHeader(false, report);
        assertEquals(report.length, h.length);
        // A report packet carries version 0x26.
        assertEquals(0x26, h.version);

        Context context = RuntimeEnvironment.getApplication();
        // The same 32-character key encrypts the sealed body and is given to the parser.
        String key = "0123456789abcdef0123456789abcdef";
        byte[] body = {1, 2, 3, 4, 5};
        // Type 127 leaves the body as sent, and the command and rid come from the header bytes.
        Pair<PacketHeader, ByteBuffer> plain = PacketHandler.parsePacket(context, reply(3, 127, 99L, body), key);
        assertEquals(3, plain.first.command);
        assertEquals(99L, plain.first.rid);
        assertArrayEquals(body, plain.second.array());

        // The body is sealed with AltCipher and marked as type 2, and parsing with the same key
        // returns the original five bytes.
        byte[] sealed = new AltCipher().encrypt(body, key);
        Pair<PacketHeader, ByteBuffer> opened = PacketHandler.parsePacket(context, reply(4, 2, 100L, sealed), key);
        assertArrayEquals(body, opened.second.array());

        // Ten bytes is shorter than the 20-byte header, so the parser returns null instead of a
        // pair.
        assertNull(PacketHandler.parsePacket(context, new byte[10], key));
    }
}
