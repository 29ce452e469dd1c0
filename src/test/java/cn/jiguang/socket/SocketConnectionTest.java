/*
 * Tests SocketConnection against a loopback ServerSocket served by one thread. The client
 * connects, sends a 22-byte packet and receives twice. The server sends both replies in one write,
 * so the client must cut them apart by the 2-byte length at the start of each packet.
 */
package cn.jiguang.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {
    /**
     * The first two bytes hold the total length as a big-endian short; the rest repeats the fill
     * byte.
     */
    private static byte[] packet(int length, byte fill) {
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putShort((short) length);
        while (b.hasRemaining()) b.put(fill);
        return b.array();
    }

    // The TCP connection sends a packet to a local server and cuts the server's two replies (sent in
    // one write) into whole packets by their length field.
    @Test
    public void sendsAndReceivesWholePackets() throws Exception {
        // Port 0 picks a free port; a backlog of one suffices for the single client.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final AtomicReference<byte[]> received = new AtomicReference<>();
        final byte[] first = packet(24, (byte) 1);
        final byte[] second = packet(30, (byte) 2);
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // The server reads exactly the 22 bytes of the request, so it waits for the
                    // whole packet.
                    byte[] req = new byte[22];
                    in.readFully(req);
                    received.set(req);
                    OutputStream out = s.getOutputStream();
                    byte[] both = new byte[first.length + second.length];
                    System.arraycopy(first, 0, both, 0, first.length);
                    System.arraycopy(second, 0, both, first.length, second.length);
                    // Sending both packets (24 + 30 = 54 bytes) in one write checks the cut by the
                    // length field.
                    out.write(both);
                    out.flush();
                    // The pause keeps the socket open while the client reads, so closing cannot
                    // cut the replies short.
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }
        });
        serverThread.start();

        SocketConnection connection = new SocketConnection(8128, 20);
        // connect and send return 0 on success.
        assertEquals(0, connection.connect("127.0.0.1", server.getLocalPort()));
        assertTrue(connection.isConnected());
        byte[] request = packet(22, (byte) 9);
        assertEquals(0, connection.send(request));

        // Each receive waits up to 3000 ms and returns one whole packet: 24 bytes, then 30.
        ByteBuffer a = connection.receive(3000);
        ByteBuffer b = connection.receive(3000);
        assertArrayEquals(first, a.array());
        assertArrayEquals(second, b.array());
        serverThread.join(3000);
        // Checked after join, so the server thread has stored the request.
        assertArrayEquals(request, received.get());

        connection.close();
        // After close, isConnected reports false.
        assertFalse(connection.isConnected());
        server.close();
    }
}
