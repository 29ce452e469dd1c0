package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.igexin.codec.ThreadPool;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.protocol.LoginEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    @Test
    public void initializeStartsTheDeclaredServiceWhichStartsTheCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = null;
        PushGlobals.loggedIn = false;
        PushManager.getInstance().initialize(app);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        assertSame(app, PushGlobals.appContext);

        // the core the service started hands the server's login to the session
        LoginEvent login = new LoginEvent();
        login.result = 1;
        ThreadPool.getInstance().enqueueObject(login);
        long end = System.currentTimeMillis() + 20000;
        while (!PushGlobals.loggedIn && System.currentTimeMillis() < end) {
            // a wake that comes while the loop runs a task is not kept: wake it again
            ThreadPool.getInstance().wakeUp();
            Thread.sleep(20);
        }
        assertTrue(PushGlobals.loggedIn);
    }

    @Test
    public void theServiceHandsItsStartToTheDispatcherWhichTellsTheHostItIsOnline() {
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
        PushGlobals.loggedIn = false;

        assertTrue(PushGlobals.serviceStarted);
        Intent result = shadowOf(app).getNextStartedService();
        assertNotNull(result);
        assertEquals(new ComponentName(app, HostIntentService.class), result.getComponent());
        assertTrue(result.getBooleanExtra("", false));
    }
}
