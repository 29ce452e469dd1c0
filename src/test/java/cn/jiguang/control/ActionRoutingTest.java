/*
 * Checks the whole route from the host's dispatch call to a module's event callback. A module
 * class is registered by name. PushServiceManager.dispatchAction then runs with the blank process
 * name, and the test waits for the module to see event 2001 with network type 1. Process-wide
 * state touched by the path is reset after the test.
 */
package cn.jiguang.control;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.JDispatchAction;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppState;

@RunWith(RobolectricTestRunner.class)
public class ActionRoutingTest {
    /**
     * The latch is static because the core builds the module from its class name, so the test
     * never holds that instance; one count is enough.
     */
    static final CountDownLatch registered = new CountDownLatch(1);
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    public static class EventModule extends JDispatchAction {
        @Override
        public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        }

        @Override
        public void onEvent(Context context, String name, int event, int netType, String status) {
            // Only this one event and network type pair counts as success; any other events the
            // core sends are ignored.
            if (event == 2001 && netType == 1) registered.countDown();
        }

        @Override
        public String getSdkVersion(String name) {
            return "1.0.0";
        }
    }

    @After
    public void tearDown() {
        // Everything the dispatch path may have changed is process-wide, so it is undone here: the
        // ANR monitor, the default handler saved at construction, the push init fields and the app
        // state.
        AnrMonitor.stop();
        Thread.setDefaultUncaughtExceptionHandler(before);
        PushServiceManager.initialized = null;
        PushServiceManager.initResult = null;
        AppState.updateStates(true, false);
    }

    // An action dispatched in the host's process (the tree's callers pass the blank name) goes through
    // the push-service start and the service router to the core service's task, which tells the modules.
    @Test
    public void dispatchedActionReachesTheCoreServiceTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the class name is handed over, so the class must stay public, static and
        // instantiable.
        JCoreManager.addDispatchAction("eventModule", EventModule.class.getName());
        PushServiceManager.dispatchAction(context, "", new Bundle());
        // Bounded at 5 s, so a broken route fails the test instead of hanging it.
        assertTrue(registered.await(5, TimeUnit.SECONDS));
    }
}
