/*
 * Checks that log lines written through MessengerServer on the service side reach a debug logger
 * the host sets with PushManager.setDebugLogger, both a line written before the logger is set and
 * one written after. The application is marked debuggable and PushEnvironment's static debuggable
 * field is nulled by reflection. Robolectric's bindService is pointed at a PushService built in
 * the same process. The main looper is then idled so posted binding and delivery work runs before
 * each assertion.
 */
package com.igexin.log.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.igexin.push.core.ServiceManager;
import com.igexin.push.util.PushEnvironment;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossProcessLogTest {
    @Test
    public void serviceLogLinesReachTheHostLoggerBeforeAndAfterItBinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Field debuggable = PushEnvironment.class.getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        // The static field is reset here and again in the finally block, so no value from this
        // test carries into others.
        debuggable.set(null, null);
        ServiceManager.appContext = app;
        try {
            PushService service = Robolectric.buildService(PushService.class).create().get();
            // Any bindService for the PushService component now gets this instance's onBind
            // binder, so the host's log client connects to it in-process.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, PushService.class), service.onBind(new Intent()));

            // written by the service before the host's log client is bound: kept until it registers
            MessengerServer.getInstance().write("line-before");
            final StringBuilder logged = new StringBuilder();
            PushManager.getInstance().setDebugLogger(app, message -> logged.append(message));
            // Without idling, the queued line and the binding callbacks would still be waiting on
            // the main looper when the assertion runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(logged.toString().contains("line-before"));

            MessengerServer.getInstance().write("line-after");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(logged.toString().contains("line-after"));
        } finally {
            debuggable.set(null, null);
        }
    }
}
