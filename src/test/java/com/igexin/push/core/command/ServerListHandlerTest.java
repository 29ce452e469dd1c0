package com.igexin.push.core.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListHandlerTest {
    @Test
    public void serverCommandsChangeTheClientsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        PushGlobals.context = app;
        ServiceManager.appContext = app;
        // the commands' field names and values are blanked: each command has one field, ""
        JSONObject blank = new JSONObject().put("", "");

        PushGlobals.pendingAlias = "asked-for";
        new AliasBindHandler().handle(null, blank);
        assertNull(PushGlobals.pendingAlias);

        PushGlobals.pushEnabled = true;
        new ClientStateHandler().handle(null, blank);
        assertFalse(PushGlobals.pushEnabled);

        // a new server list: its switcher asks for the connectivity service by a blank name and
        // gets none, so the list stops there and the handler goes on
        JSONObject list = new JSONObject().put("", new JSONArray().put("127.0.0.1:5224,600"));
        assertTrue(new ServerListHandler().handle(null, list));
    }

    @Test
    public void serverListWithoutHostsStillTakesTheLocation() throws Exception {
        PushGlobals.location = null;
        PushGlobals.appContext = PushGlobals.context = RuntimeEnvironment.getApplication();
        // no host array under the (blank) field: the location is still read
        assertTrue(new ServerListHandler().handle(null, new JSONObject().put("", "idc-2")));
        assertEquals("idc-2", PushGlobals.location);
        // the connection's thread takes the reset that handle asked for before the test ends, which would drop it
        shadowOf(CoreContext.Holder.getInstance().handler.getLooper()).idle();
    }
}
