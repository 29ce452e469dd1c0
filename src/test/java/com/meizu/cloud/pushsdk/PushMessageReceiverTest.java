package com.meizu.cloud.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

// The host's receiver hands each intent to the first handler of PushCore's chain that takes it. With the
// hidden action and extra names blank, an intent with the blank action reaches the plain-message handler
// when its blank-named extra is blank, and the push-id handler when it holds a value.
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private Application app;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
        PushCore.getInstance(app).setHandlerCallback(callback);
    }

    @After
    public void tearDown() throws Exception {
        Field field = PushCore.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void send(String extra) {
        Intent intent = new Intent(app, PushMessageReceiver.class).setAction("").putExtra("", extra);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plainMessageGoesToTheHostCallback() {
        send("");
        assertEquals(Arrays.asList("onMessage:"), callback.calls);
    }

    @Test
    public void arrivingPushIdIsSavedAndHandedOn() {
        send("PID-42");
        assertEquals(Arrays.asList("onPushIdReceived:PID-42"), callback.calls);
        assertEquals("PID-42", app.getSharedPreferences("push_preference", Context.MODE_PRIVATE)
                .getString(app.getPackageName() + ".push_id", null));
    }
}
