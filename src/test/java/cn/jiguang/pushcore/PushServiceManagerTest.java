/*
 * Checks the two app-key refusals of PushServiceManager.init, each by its return code.
 */
package cn.jiguang.pushcore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.internal.JConstants;

@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    @After
    public void tearDown() {
        // APP_KEY is a static field, so it is cleared for later tests.
        JConstants.APP_KEY = null;
    }

    // Core init checks the app key first: none given, then one of the wrong length.
    @Test
    public void initRefusesMissingOrMalformedAppKey() {
        Context context = RuntimeEnvironment.getApplication();
        // With APP_KEY unset, init returns 10001.
        assertEquals(10001, PushServiceManager.init(context));

        // A 16-character key is rejected with 1008, a different code from a missing key.
        JConstants.APP_KEY = "0123456789abcdef";
        assertEquals(1008, PushServiceManager.init(context));
    }
}
