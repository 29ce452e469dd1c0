/*
 * Checks that nextDelay, with the Robolectric application as context, returns 180000 ms and flips
 * PushGlobals.networkConnected from true to false.
 */
package com.igexin.push.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.igexin.push.core.PushGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackoffPolicyTest {
    @Test
    public void withoutANetworkTheNextTryWaitsTheFullThreeMinutes() {
        PushGlobals.appContext = RuntimeEnvironment.getApplication();
        PushGlobals.networkConnected = true;
        // A distinct stored backoff shows the three-minute delay does not come from it and the
        // value is left unchanged.
        PushGlobals.backoffMillis = 500L;

        assertEquals(180000L, new BackoffPolicy().nextDelay());
        assertFalse(PushGlobals.networkConnected);
        assertEquals(500L, PushGlobals.backoffMillis);
    }
}
