package cn.jiguang.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.commons.config.TimerController;
import cn.jiguang.commons.j.CommonsEntry;
import cn.jiguang.internal.JConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @After
    public void tearDown() {
        JConstants.APP_KEY = null;
        TimerController.getInstance().stop();
    }

    // The numbered bridge's start: refused without an app key; with one, the core's listener is
    // registered with the shared part, its timer runs, and values are asked for by their codes.
    @Test
    public void startRegistersListenerAndAnswersValues() {
        Context context = RuntimeEnvironment.getApplication();
        b.b(context);
        assertFalse(TimerController.getInstance().isRunning());
        assertNull(CommonsEntry.getListener());

        JConstants.APP_KEY = "0123456789abcdef01234567";
        b.b(context);
        assertTrue(TimerController.getInstance().isRunning());
        assertTrue(CommonsEntry.getListener() instanceof a);
        assertEquals(context.getPackageName(), b.b(1013));
        assertNull(b.b(7));
    }
}
