/*
 * Feeds each response handler a reply intent holding a status object. It checks that the handler
 * passes that exact object to the callback (assertSame against values). It also checks what the
 * handler writes to the "push_preference" store, read directly or through MessageDbUtil.
 */
package com.meizu.cloud.pushsdk.handler.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

// The platform's replies. Their method and status extras share the blank hidden name, so no reply can pass
// a handler's match; each reply intent (status in its extra) goes to the handler's whole flow, handle().
@RunWith(RobolectricTestRunner.class)
public class ResultHandlersTest {
    private Application app;
    private RecordingCallback callback;
    /**
     * The same preferences file the handlers write, so results are read without going through the
     * handlers.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
        prefs = app.getSharedPreferences("push_preference", Context.MODE_PRIVATE);
    }

    /**
     * Puts the Serializable status under the blank extra name that the handlers read.
     */
    private static Intent reply(Serializable status) {
        return new Intent().putExtra("", status);
    }

    @Test
    public void registrationSavesPushIdAndExpiry() {
        RegisterStatus status = new RegisterStatus();
        status.setPushId("PID-1");
        // Expiry given in seconds.
        status.setExpireTime(3600);
        new RegisterHandler(app, callback).handle(reply(status));
        assertSame(status, callback.values.get(0));
        assertEquals("PID-1", prefs.getString(app.getPackageName() + ".push_id", null));
        // Stored as an int of epoch seconds: if now is T seconds, the test expects T + 3600,
        // within 5 seconds for the time the handler took.
        long expiry = prefs.getInt(app.getPackageName() + ".push_id_expire_time", 0);
        assertEquals(System.currentTimeMillis() / 1000L + 3600, expiry, 5);
    }

    @Test
    public void unregisterClearsPushId() {
        // A stored id first, so the unregister visibly clears it to the blank string.
        MessageDbUtil.savePushId(app, "PID-1", app.getPackageName());
        UnRegisterStatus status = new UnRegisterStatus();
        status.setUnRegisterSuccess(true);
        new UnRegisterHandler(app, callback).handle(reply(status));
        assertSame(status, callback.values.get(0));
        assertEquals("", prefs.getString(app.getPackageName() + ".push_id", null));
    }

    @Test
    public void switchResultStoresTheSwitches() {
        PushSwitchStatus status = new PushSwitchStatus();
        // With the code set to the blank string, the handler stores the switches.
        status.setCode("");
        status.setSwitchNotificationMessage(false);
        status.setSwitchThroughMessage(true);
        new SwitchStatusHandler(app, callback).handle(reply(status));
        assertSame(status, callback.values.get(0));
        // The notification switch reads back false, as set in the status.
        assertFalse(MessageDbUtil.isNotificationMessageSwitchOn(app, app.getPackageName()));
    }

    @Test
    public void switchReplyWithoutStatusReachesNoCallback() {
        // An intent with no status extra produces no callback at all.
        new SwitchStatusHandler(app, callback).handle(new Intent());
        assertTrue(callback.calls.isEmpty());
    }

    @Test
    public void tagResultGoesToTheHost() {
        SubTagsStatus status = new SubTagsStatus();
        new TagsHandler(app, callback).handle(reply(status));
        // Compared through toString, since the status has no fields set to check.
        assertEquals("onSubTagsStatus:" + status, callback.calls.get(0));
    }

    @Test
    public void aliasResultSavesTheAlias() {
        SubAliasStatus status = new SubAliasStatus();
        status.setCode("");
        status.setAlias("team-a");
        new AliasHandler(app, callback).handle(reply(status));
        assertSame(status, callback.values.get(0));
        // The alias is stored per package and read back through MessageDbUtil.
        assertEquals("team-a", MessageDbUtil.getSubAlias(app, app.getPackageName()));
    }
}
