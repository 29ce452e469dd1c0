package com.igexin.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.igexin.codec.ThreadPool;
import com.igexin.net.transport.ConnectionManager;
import com.igexin.net.transport.SocketTask;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.protocol.BatchPacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.push.protocol.LoginEvent;

import java.lang.reflect.Field;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionActionsTest {
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // a wake that comes while the loop runs a task (a store write left by another test) is
            // not kept: wake it again
            ThreadPool.getInstance().wakeUp();
            Thread.sleep(20);
        }
    }

    @Test
    public void loginFlushesTheSendQueueAndHeartbeatsAreHeard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        ServiceManager.appContext = app;
        PushGlobals.loggedIn = false;
        ThreadPool pool = ThreadPool.getInstance();
        pool.start();
        MessageDispatcher.getInstance().initialize();

        HeartbeatMessage waiting = new HeartbeatMessage();
        ActionFeedbackHelper.getInstance().submit(waiting);

        Field outboxField = ConnectionManager.class.getDeclaredField("outbox");
        outboxField.setAccessible(true);
        final Queue<?> outbox = (Queue<?>) outboxField.get(ConnectionManager.getInstance());
        outbox.clear();
        Thread.sleep(100);
        assertTrue(outbox.isEmpty());

        LoginEvent login = new LoginEvent();
        login.result = 1;
        pool.enqueueObject(login);
        pool.wakeUp();
        waitFor(() -> !outbox.isEmpty());
        assertTrue(PushGlobals.loggedIn);
        assertEquals(1, outbox.size());
        assertTrue(((SocketTask) outbox.peek()).payload == waiting);

        PushGlobals.lastHeartbeatTime = 0L;
        ActionManager2.getInstance().lastHeartbeat = 0L;
        pool.enqueueObject(new HeartbeatMessage());
        pool.wakeUp();
        waitFor(() -> ActionManager2.getInstance().lastHeartbeat > 0L);
        assertTrue(PushGlobals.lastHeartbeatTime > 0L);
        assertTrue(ActionManager2.getInstance().lastHeartbeat > 0L);
    }

    @Test
    public void clientInfoStoresTheSessionKeysAndQueuesTheStateReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        ServiceManager.appContext = app;
        PushGlobals.loggedIn = false;
        PushGlobals.sessionId = "old";
        PushGlobals.deviceKey = null;
        ThreadPool pool = ThreadPool.getInstance();
        pool.start();
        MessageDispatcher.getInstance().initialize();
        Field queueField = ActionFeedbackHelper.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        final Queue<?> sendQueue = (Queue<?>) queueField.get(ActionFeedbackHelper.getInstance());
        sendQueue.clear();

        ClientInfoMessage info = new ClientInfoMessage();
        info.clientId = "session-2";
        info.alias = "session-key";
        info.token = "device-key";
        pool.enqueueObject(info);
        pool.wakeUp();
        waitFor(() -> !sendQueue.isEmpty());
        assertEquals("session-2", PushGlobals.sessionId);
        assertEquals("session-key", PushGlobals.sessionKey);
        assertEquals("device-key", PushGlobals.deviceKey);
        assertTrue(sendQueue.peek() instanceof BatchPacket);
        sendQueue.clear();
    }
}
