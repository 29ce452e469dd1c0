package cn.jiguang.crash;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import cn.jiguang.anr.AnrMonitor;
import cn.jiguang.pushcore.PushServiceManager;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    // The handler is a process-wide singleton; forget the handler an earlier test's start saw.
    @Before
    public void setUp() throws Exception {
        Field f = CrashHandler.class.getDeclaredField("defaultHandler");
        f.setAccessible(true);
        f.set(CrashHandler.getInstance(), null);
    }

    @After
    public void tearDown() {
        AnrMonitor.stop();
        Thread.setDefaultUncaughtExceptionHandler(before);
        PushServiceManager.initialized = null;
    }

    // Once push-service init has put crash capture in place, an error no thread catches goes through
    // it and on to the handler the host had set before.
    @Test
    public void uncaughtErrorIsHandedOnToTheHostHandler() throws Exception {
        final AtomicReference<Throwable> seen = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.set(e));
        Context context = RuntimeEnvironment.getApplication();
        PushServiceManager.initPush(context, null);

        final IllegalStateException error = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw error;
        });
        thread.start();
        thread.join(5000);
        assertSame(error, seen.get());
    }
}
