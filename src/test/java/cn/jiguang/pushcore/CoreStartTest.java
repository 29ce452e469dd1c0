/*
 * Checks that creating JCommonService turns crash capture back on. The core starts once per
 * process behind a private static flag, so the flag is cleared by reflection before and after the
 * test. Capture is disabled first, so the later true can only come from the service start.
 */
package cn.jiguang.pushcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.crash.CrashHandler;
import cn.jpush.android.service.JCommonService;

@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
    // The core starts once per process; other tests in this sandbox may have started it already.
    private static void setCoreStarted(boolean started) throws Exception {
        // The flag is private and static, so it is reached by reflection with a null receiver.
        Field f = PushServiceManager.class.getDeclaredField("coreStarted");
        f.setAccessible(true);
        f.setBoolean(null, started);
    }

    @Before
    public void setUp() throws Exception {
        setCoreStarted(false);
    }

    @After
    public void tearDown() throws Exception {
        AnrMonitor.stop();
        setCoreStarted(false);
    }

    // The core service's start turns crash capture back on (it was off).
    @Test
    public void coreServiceStartTurnsCaptureOn() {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().disable(app);
        // This precondition shows that the later assertion measures a change.
        assertFalse(CrashHandler.getInstance().enabled);

        // Robolectric runs the service's create in-line, so its effects are visible right after
        // this call.
        Robolectric.buildService(JCommonService.class).create().get();

        assertTrue(CrashHandler.getInstance().enabled);
    }
}
