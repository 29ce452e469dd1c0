/*
 * Exercises AGConnectServicesConfig as one instance per context, whose parameters are stored as
 * strings and read back by slash-separated path. A value set as "10086" reads back both as that
 * string and as the int 10086, and "true" reads back as a boolean.
 */
package com.huawei.agconnect.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.agconnect.AGCRoutePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AGConnectServicesConfigTest {

    // Config read: parameters set at run time are found by path (leading slashes aside) and typed;
    // unknown paths give the default; the route policy is kept.
    @Test
    public void readsParamsByPathWithDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        // The same context yields the same object, so parameters set below are seen by every later
        // caller of fromContext.
        assertSame(config, AGConnectServicesConfig.fromContext(context));

        config.setParam("/client/app_id", "10086");
        config.setParam("client/enabled", "true");
        assertEquals("10086", config.getString("client/app_id"));
        // Zero, one or two leading slashes all resolve to the same key.
        assertEquals("10086", config.getString("//client/app_id"));
        assertEquals(10086, config.getInt("/client/app_id"));
        assertTrue(config.getBoolean("/client/enabled"));
        assertNull(config.getString("/client/missing"));
        assertEquals(7, config.getInt("/client/missing", 7));
        // A missing path gives null for strings, the passed default for ints and false for
        // booleans.
        assertFalse(config.getBoolean("/client/missing"));

        // The route policy starts as UNKNOWN and holds whatever setRoutePolicy last stored.
        assertEquals(AGCRoutePolicy.UNKNOWN, config.getRoutePolicy());
        config.setRoutePolicy(AGCRoutePolicy.GERMANY);
        assertEquals(AGCRoutePolicy.GERMANY, config.getRoutePolicy());
    }
}
