/*
 * Checks NetHelper.requestByTimeout in two steps. With a stored config and a sixty-second timeout,
 * the stored map is returned as is. With a zero timeout a request is made, and its failure moves
 * ServerManager from the first built-in server to the second. The loop polls up to a hundred times
 * at fifty milliseconds, about five seconds, because the switch may land after the call returns.
 */
package com.getui.gtc.dyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dyc.config.ConfigApi;
import com.getui.gtc.server.ServerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    @Test
    public void aFreshStoredConfigIsServedAndAFailedRequestMovesToTheNextServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GtcProvider.setContext(app);

        // the service's name is blanked, so its stored config sits under ""
        Map<String, String> stored = new HashMap<>();
        stored.put("switch", "true");
        ConfigApi.putConfig(app, "", stored);
        assertEquals(stored, NetHelper.requestByTimeout(60_000L, null));

        Map<String, List<String>> servers = Collections.singletonMap("", Arrays.asList("s1", "s2"));
        ServerManager.addBuildInServerMap(servers);
        assertEquals("s1", ServerManager.getServer(""));
        // A zero timeout makes the stored config due, so this call goes to the network instead of
        // returning the stored map.
        NetHelper.requestByTimeout(0L, null);
        for (int i = 0; i < 100 && !"s2".equals(ServerManager.getServer("")); i++) {
            Thread.sleep(50);
        }
        assertEquals("s2", ServerManager.getServer(""));
        assertTrue(ConfigApi.getAllConfigs(app).containsKey(""));
    }
}
