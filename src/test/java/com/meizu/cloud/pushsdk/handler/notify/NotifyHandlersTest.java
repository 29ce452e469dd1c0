/*
 * Calls SwitchStateHandler and ThroughMessageHandler directly with intents built in the test. It
 * checks the host callbacks recorded by RecordingCallback, the push id in the "push_preference"
 * shared preferences, and the report broadcasts.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

// The switch-state and pass-through intents: the push-id handler comes first in PushCore's chain for the
// blank action, so these go to their handler's whole flow, handle().
@RunWith(RobolectricTestRunner.class)
public class NotifyHandlersTest {
    private Application app;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
    }

    @Test
    public void switchStateOnDropsTheStoredPushId() {
        // A stored id first, so the test can see switching on clear it.
        MessageDbUtil.savePushId(app, "OLD", app.getPackageName());
        new SwitchStateHandler(app, callback).handle(new Intent("").putExtra("", true));
        assertEquals(Arrays.asList("onSwitchState:true"), callback.calls);
        // Cleared to the blank string, not removed: a removed key would return the null default
        // here.
        assertEquals("", app.getSharedPreferences("push_preference", Context.MODE_PRIVATE)
                .getString(app.getPackageName() + ".push_id", null));
    }

    @Test
    public void throughMessageIsHandedOnAndReported() {
        // The one extra, "hello", serves as the message and also comes back as the report's task
        // id.
        new ThroughMessageHandler(app, callback).handle(new Intent("through").putExtra("", "hello"));
        assertEquals("onThroughMessage:hello", callback.calls.get(0));
        // Only the prefix is checked, because the report text is not set by the test.
        assertTrue(callback.calls.get(1).startsWith("onThroughMessageWithReport:"));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        assertEquals("hello", reports.get(reports.size() - 1).getStringExtra("task_id"));
    }

    @Test
    public void rawIntentGoesToTheHostAsItIs() {
        // No extra at all, so the intent goes to the host untouched and its blank action is what
        // gets recorded.
        new ThroughMessageHandler(app, callback).handle(new Intent(""));
        assertEquals(Arrays.asList("onRawIntent:"), callback.calls);
    }
}
