/*
 * Tests three pieces of server choice. HostResolver turns a comma-separated host list into
 * endpoints. EndpointFilter hands out endpoints by address family for a strategy number.
 * ProbeManager maps a probe outcome to a strategy. SessionManager sends a UDP query and unpacks
 * the reply, checked against a loopback server thread.
 */
package cn.jiguang.probe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import cn.jiguang.internal.JConstants;
import cn.jiguang.resolver.HostResolver;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {
    // A host list resolves to endpoints (default port where none is given); the filter hands out IPv4
    // endpoints for strategy 0 and IPv6 ones for strategy 3, each once.
    @Test
    public void hostListResolvesAndFilterPicksByFamily() throws Exception {
        // The application context is passed to JConstants before resolving.
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        // Each entry is host with an optional port; the timeout is 1000 ms.
        LinkedHashSet<Endpoint> endpoints = HostResolver.getInstance().resolveHosts("127.0.0.1:7001,127.0.0.1", 1000L);
        List<String> found = new ArrayList<>();
        for (Endpoint e : endpoints) found.add(e.host + ":" + e.port);
        // Insertion order is kept by the LinkedHashSet. The entry with no port gets 7000, and 7001
        // is kept as given.
        assertEquals("[127.0.0.1:7001, 127.0.0.1:7000]", found.toString());

        EndpointFilter filter = new EndpointFilter();
        Endpoint v4 = new Endpoint(InetAddress.getByName("127.0.0.1"), 7000);
        Endpoint v6 = new Endpoint(InetAddress.getByName("::1"), 7002);
        // add returns true for each new endpoint.
        assertTrue(filter.add(v4));
        assertTrue(filter.add(v6));
        assertEquals(v4, filter.nextEndpoint(0));
        assertEquals(v6, filter.nextEndpoint(3));
        // The only IPv4 endpoint was already handed out, so a second strategy-0 request gets null
        // rather than a repeat.
        assertNull(filter.nextEndpoint(0));
    }

    // A probe answered over IPv4 (updateState(true)) makes the next address choice use strategy 1.
    @Test
    public void probeOutcomeSetsStrategy() {
        ProbeManager manager = new ProbeManager(RuntimeEnvironment.getApplication());
        manager.updateState(true);
        // Strategy 1 follows from updateState(true), as the comment above states.
        assertEquals(1, manager.resolveState());
    }

    // A UDP query goes to a local server and its reply is unpacked (plain body, no sequence key).
    @Test
    public void udpQueryReceivesAndUnpacksReply() throws Exception {
        // Port 0 lets the system pick a free port on loopback, read back with getLocalPort.
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        final byte[] body = "{\"ok\":1}".getBytes("UTF-8");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[1024];
                    DatagramPacket req = new DatagramPacket(buf, buf.length);
                    server.receive(req);
                    // The reply is a 10-byte header, then the body: total length (10 + 8 = 18), a
                    // zero short, a zero int, then the body length 8.
                    ByteBuffer reply = ByteBuffer.allocate(10 + body.length);
                    reply.putShort((short) (10 + body.length)).putShort((short) 0).putInt(0)
                            .putShort((short) body.length).put(body);
                    // The reply goes to the request's source address, so it reaches the client's
                    // ephemeral port.
                    server.send(new DatagramPacket(reply.array(), reply.capacity(), req.getSocketAddress()));
                } catch (Exception ignored) {
                }
            }
        });
        t.start();
        DatagramSocket client = new DatagramSocket();
        byte[] query = {1, 2, 3};
        // The client socket and the addressed query are both built by the test, and the raw reply
        // comes back as bytes.
        byte[] raw = SessionManager.sendUdpAndReceive(client,
                new DatagramPacket(query, query.length, InetAddress.getByName("127.0.0.1"), server.getLocalPort()));
        // Unpacking strips the header and returns exactly the body bytes.
        assertArrayEquals(body, SessionManager.unpackResponse(raw));
        client.close();
        server.close();
    }
}
