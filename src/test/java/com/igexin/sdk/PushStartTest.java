package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.igexin.codec.ThreadPool;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void initializeStartsTheDeclaredServiceWhichStartsTheCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = PushGlobals.context = null;
        PushGlobals.heartbeatScheduled = false;
        PushGlobals.checkScheduled = false;
        PushManager.getInstance().initialize(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create();
        assertSame(app, PushGlobals.appContext);
        assertSame(app, PushGlobals.context);
        assertEquals(app.getPackageName(), PushGlobals.launchTarget);
        PushGlobals.loggedIn = true;
        service.startCommand(0, 1);

        // the start schedules the heartbeat and the status check, and asks for a connection: the
        // attempt fails (the server address is blank) and the connection's disconnect reaches the
        // core, which logs the client out
        assertTrue(PushGlobals.heartbeatScheduled);
        assertTrue(PushGlobals.checkScheduled);
        waitFor(() -> !PushGlobals.loggedIn);
        assertFalse(PushGlobals.loggedIn);
    }

    @Test
    public void aHeartbeatFromTheServerIsHeardAndTheHeartbeatItReschedulesRunsTheDueChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().initialize(app);
        PushGlobals.loggedIn = true;
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the start's connection attempt ends in a disconnect, which drops what waits for the core
        waitFor(() -> !PushGlobals.loggedIn);

        // a kept message waiting for its conditions (none), its one action of the blank kind read by
        // the handler the start registered for it
        PushGlobals.taskBeans.clear();
        JSONObject message = new JSONObject().put("", new JSONArray().put(new JSONObject().put("", "")));
        assertTrue(ActionFeedbackHelper.storeMessage(message, null, false));

        // the server's heartbeat, handed on as the connection's reader does: heard, and the
        // heartbeat task rescheduled by it runs the due checks, which start the kept message
        ActionManager2.getInstance().lastHeartbeat = 0L;
        PushGlobals.heartbeatTime = 100L;
        ThreadPool.getInstance().enqueueObject(new HeartbeatMessage());
        ThreadPool.getInstance().wakeUp();
        waitFor(() -> ActionManager2.getInstance().lastHeartbeat > 0L);
        assertTrue(ActionManager2.getInstance().lastHeartbeat > 0L);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        PushGlobals.heartbeatTime = 0L;
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        PushGlobals.taskBeans.clear();
    }

    @Test
    public void theServiceHandsItsStartToTheDispatcherWhichTellsTheHostItIsOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo host = new ServiceInfo();
        host.name = HostIntentService.class.getName();
        host.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateService(host);
        PushManager.getInstance().initialize(app);
        Intent started = shadowOf(app).getNextStartedService();

        PushGlobals.loggedIn = true;
        PushGlobals.serviceStarted = false;
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        // the start's connection attempt ends in a disconnect before the test ends, which would drop it
        waitFor(() -> !PushGlobals.loggedIn);

        assertTrue(PushGlobals.serviceStarted);
        Intent result = shadowOf(app).getNextStartedService();
        assertNotNull(result);
        assertEquals(new ComponentName(app, HostIntentService.class), result.getComponent());
        assertTrue(result.getBooleanExtra("", false));
    }
}
