/*
 * Checks that a dispatch made right after JCommonService is created still reaches a module's event
 * callback. The private static coreStarted flag is cleared by reflection before and after the
 * test, so the service's create really starts the core in this run. The flow is: register the
 * module by class name, create the service, dispatch with the blank name, then wait on a static
 * latch that the module's onEvent releases.
 */
package cn.jiguang.control;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.JDispatchAction;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppState;
import cn.jpush.android.service.JCommonService;

@RunWith(RobolectricTestRunner.class)
public class RoutingAfterStartTest {
    /**
     * Kept apart from the same-named latch in ActionRoutingTest, so each test waits on its own
     * count.
     */
    static final CountDownLatch registered = new CountDownLatch(1);
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    public static class EventModule extends JDispatchAction {
        @Override
        public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        }

        @Override
        public void onEvent(Context context, String name, int event, int netType, String status) {
            // The same success condition as in ActionRoutingTest: event 2001 with network type 1.
            if (event == 2001 && netType == 1) registered.countDown();
        }

        @Override
        public String getSdkVersion(String name) {
            return "1.0.0";
        }
    }

    // The core starts once per process; other tests in this sandbox may have started it already.
    private static void setCoreStarted(boolean started) throws Exception {
        // Reflection is needed because the flag is private; the field is static, so setBoolean
        // takes a null receiver.
        Field f = PushServiceManager.class.getDeclaredField("coreStarted");
        f.setAccessible(true);
        f.setBoolean(null, started);
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the flag first makes the service's create below run the start path, even if an
        // earlier test in the same sandbox set it.
        setCoreStarted(false);
    }

    @After
    public void tearDown() throws Exception {
        AnrMonitor.stop();
        Thread.setDefaultUncaughtExceptionHandler(before);
        PushServiceManager.initialized = null;
        PushServiceManager.initResult = null;
        AppState.updateStates(true, false);
        // Clearing it again keeps a later test from seeing a start this test caused.
        setCoreStarted(false);
    }

    // The first dispatch of the host once the core service has started in the process reaches the modules.
    @Test
    public void dispatchRightAfterCoreServiceStartReachesTheModules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A different name from the one in ActionRoutingTest, so both modules can sit in the
        // shared registry without clashing.
        JCoreManager.addDispatchAction("startModule", EventModule.class.getName());
        // Creating the service before the dispatch is the order under test: the core has started
        // when the first dispatch arrives.
        Robolectric.buildService(JCommonService.class).create().get();
        PushServiceManager.dispatchAction(context, "", new Bundle());
        assertTrue(registered.await(5, TimeUnit.SECONDS));
    }
}
