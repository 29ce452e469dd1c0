/*
 * Drives the notification-side handlers directly rather than through the receiver.
 * NotificationMessageHandler is run with the screen on and with it off, and
 * NotificationClickHandler is given a click. Each test reads Robolectric shadows for posted
 * notifications, broadcasts and started services. tearDown clears PushCore's static instance by
 * reflection so that state built in one test is reset before the next.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.PushCore;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.notification.MPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.List;

// Notification messages. Every key of the message JSON is the blank hidden name, so one nested value
// fills all fields: the app's own package name gives a title and a click target that is installed.
@RunWith(RobolectricTestRunner.class)
public class NotificationMessageHandlerTest {
    private Application app;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh recorder per test, so calls starts empty and index 0 is this test's first
        // callback.
        callback = new RecordingCallback();
    }

    @After
    public void tearDown() throws Exception {
        // Reads the private static field named "instance" and sets it to null to reset the
        // singleton.
        Field field = PushCore.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void arrivingMessageIsShownInItsStyleAndReported() {
        // One level of nesting: the outer blank key holds an object whose blank key holds the
        // package name, which supplies both the title and the click target.
        String json = "{\"\":{\"\":\"" + app.getPackageName() + "\"}}";
        new NotificationMessageHandler(app, callback).handle(new Intent("").putExtra("", json));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getPackageName(), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.get(0).contentView);
        // The first recorded call is the builder update, so the host sees the builder before
        // anything else is recorded.
        assertEquals("onUpdateNotificationBuilder", callback.calls.get(0).split(":")[0]);
        // One shown message is expected to produce exactly two broadcasts.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void messageForTheScreenOnWaitsThenGoesToNotificationService() throws Exception {
        // Screen off, so the message held for screen-on is not shown right away.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Here the innermost value is a true flag under the blank key, which makes this a message
        // that waits for the screen.
        String json = "{\"\":{\"\":{\"\":true}}}";
        new NotificationMessageHandler(app, callback).handle(new Intent("").putExtra("", json));
        // Nothing is posted while the message waits.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // The blank action is the screen-on broadcast that the pending queue listens for, as in
        // the pending-queue test.
        app.sendBroadcast(new Intent(""));
        // Idling the main looper runs the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadow = shadowOf(app);
        Intent started = null;
        // Polls up to 60 times 50 ms, about 3 seconds, because the queue starts the service about
        // a second after the broadcast.
        for (int i = 0; i < 60 && started == null; i++) {
            Thread.sleep(50);
            started = shadow.getNextStartedService();
        }
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clickIsHandedToTheHostAndReported() {
        // The click intent carries an MPushMessage object, not JSON.
        MPushMessage clicked = new MPushMessage();
        clicked.setTaskId("task-5");
        clicked.setTitle("Sale");
        new NotificationClickHandler(app, callback).handle(new Intent("").putExtra("", clicked));
        assertEquals("onNotificationMessage:Sale", callback.calls.get(callback.calls.size() - 1));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        // Two reports for one click, the first holding the task id.
        assertEquals(2, reports.size());
        assertEquals("task-5", reports.get(0).getStringExtra("task_id"));
    }
}
