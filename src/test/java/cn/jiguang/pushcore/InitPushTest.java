/*
 * Checks that PushServiceManager.initPush returns true, starts JCommonService and installs
 * CrashHandler as the default uncaught handler. The shadow application records started services.
 */
package cn.jiguang.pushcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.crash.CrashHandler;
import cn.jpush.android.service.JCommonService;

@RunWith(RobolectricTestRunner.class)
public class InitPushTest {
    /**
     * The default handler is saved at construction so tearDown can put back whatever init
     * replaced.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        AnrMonitor.stop();
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    // Push-service init finds the declared core service, starts it and turns crash capture on.
    @Test
    public void initPushStartsTheCoreServiceAndCrashCapture() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PushServiceManager.initPush(app, null));
        // The shadow returns the next recorded startService intent, so the assertion checks the
        // first one init sent.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(JCommonService.class.getName(), started.getComponent().getClassName());
        // Identity, not equality: the singleton itself is the process default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
