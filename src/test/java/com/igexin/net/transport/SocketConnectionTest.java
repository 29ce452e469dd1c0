package com.igexin.net.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.igexin.codec.ThreadPool;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {
    @Test
    public void readerHandsOnWhatTheServerSendsAndWriterSendsTheQueuedPacket() throws Exception {
        PushGlobals.appContext = RuntimeEnvironment.getApplication();
        ServiceManager.appContext = PushGlobals.appContext;
        PushGlobals.loggedIn = false;
        ClientManager.Holder.getInstance().start();
        ThreadPool.getInstance().start();
        MessageDispatcher.getInstance().initialize();

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(20000);
            Socket client = new Socket("127.0.0.1", server.getLocalPort());
            Socket peer = server.accept();
            peer.setSoTimeout(20000);

            // what the connector hands on once connected
            com.igexin.push.codec.PacketCodec.lastSeqId = -1; // a new connection
            ConnectionManager manager = ConnectionManager.getInstance();
            manager.setCodec(CoreContext.Holder.getInstance().connectionKey);
            manager.connector = new b(null);
            manager.connect(client);

            // the server's heartbeat: a version-7 frame of type 0
            ActionManager2.getInstance().lastHeartbeat = 0L;
            byte[] body = {1};
            ByteBuffer frame = ByteBuffer.allocate(22 + body.length);
            frame.putInt(1944742139).put((byte) 11).put((byte) 7).put((byte) 0).put((byte) 1);
            frame.put((byte) 0).put((byte) 0).put((byte) 0);
            frame.putInt(1).putInt(1).putShort((short) body.length).put((byte) HeartbeatMessage.TYPE).put(body);
            OutputStream out = peer.getOutputStream();
            out.write(frame.array());
            out.flush();
            long end = System.currentTimeMillis() + 20000;
            while (ActionManager2.getInstance().lastHeartbeat == 0L && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(ActionManager2.getInstance().lastHeartbeat > 0L);

            // a packet sent through the push connection manager: refused (-3) until a reset lets it
            // through, then it reaches the server as a frame
            com.igexin.push.network.ConnectionManager push = new com.igexin.push.network.ConnectionManager();
            PushGlobals.initialized = true;
            PushGlobals.registered = true;
            push.resume();
            assertEquals(-3, push.sendRequest("tcp://127.0.0.1", new HeartbeatMessage(), false));
            PushGlobals.pendingReset = true;
            assertEquals(0, push.sendRequest("tcp://127.0.0.1", new HeartbeatMessage(), false));
            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] header = new byte[11];
            in.readFully(header);
            assertEquals(1944742139, ByteBuffer.wrap(header).getInt());
            assertEquals(7, header[5]);
            PushGlobals.pendingReset = false;

            // stop what this test started before the next test runs: left running, the writer would
            // take the next test's packets from the outbox and its ending would reset the connection
            // (outbox cleared, queued packets dropped) while that test runs
            g writer = manager.writer;
            e reader = manager.reader;
            writer.listener = null;
            reader.listener = null;
            manager.closeConnections();
            client.close();
            peer.close();
            end = System.currentTimeMillis() + 20000;
            while (!(writer.finished && reader.finished) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(writer.finished && reader.finished);
            // and leave no connection behind, so that a later start's connect is not taken as running
            manager.connector = null;
            manager.isIdle();
        }
    }

    // Sent packets wait for their answers (timeouts in seconds): the check that finds none overdue
    // drops the one that ends first and, while others wait, schedules the next check.
    @Test
    public void timeoutCheckDropsTheTaskThatEndsFirstAndSchedulesTheNext() throws Exception {
        PushGlobals.appContext = RuntimeEnvironment.getApplication();
        ConnectionManager manager = ConnectionManager.getInstance();
        Method scheduleTask = ConnectionManager.class.getDeclaredMethod("scheduleTask", SocketTask.class);
        scheduleTask.setAccessible(true);
        SocketTask[] tasks = new SocketTask[3];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = new SocketTask("tcp://127.0.0.1", null);
            tasks[i].payload = new HeartbeatMessage();
            tasks[i].timeout = new int[]{90, 60, 20}[i];
            tasks[i].timeoutChecker = new com.igexin.push.protocol.ConnectCallback();
            scheduleTask.invoke(manager, tasks[i]);
            Thread.sleep(100);
        }
        try {
            manager.dispatchTasks("check");
            assertEquals(Arrays.asList(tasks[1], tasks[0]), manager.pending);
            manager.dispatchTasks("check");
            assertSame(tasks[0], manager.pending.get(0));
            assertTrue(manager.handler.hasMessages(ConnectionEvent.TASK_TIMEOUT - 1));
        } finally {
            manager.pending.clear();
            manager.handler.removeMessages(ConnectionEvent.TASK_TIMEOUT - 1);
        }
    }
}
