/*
 * Checks MessageScheduler's one-shot timers. A callback registered with replace fires once after
 * its delay and is not rescheduled. cancel before the delay stops it firing. Time is moved by
 * advancing every Robolectric looper.
 */
package cn.jiguang.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessageSchedulerTest {
    /**
     * All loopers are advanced because the test does not know which one the scheduler posts to.
     */
    private static void advance(long ms) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idleFor(Duration.ofMillis(ms));
        }
    }

    // A one-shot timer fires once after its delay; a cancelled one never fires.
    @Test
    public void replaceFiresOnceAndCancelStopsIt() {
        MessageScheduler scheduler = MessageScheduler.getInstance();
        // init runs before any replace.
        scheduler.init(RuntimeEnvironment.getApplication());
        final AtomicInteger fired = new AtomicInteger();
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleMessage(Message message) {
                fired.incrementAndGet();
            }
        };

        scheduler.replace(4711, 500L, callback);
        assertTrue(scheduler.isScheduled(4711));
        // After 200 ms of the 500 ms delay, nothing has fired yet.
        advance(200);
        assertEquals(0, fired.get());
        // Now 600 ms have passed, more than 500, so the callback fires once.
        advance(400);
        assertEquals(1, fired.get());
        // Another 1000 ms leaves the count at 1: the timer is one-shot.
        advance(1000);
        assertEquals(1, fired.get());

        scheduler.replace(4712, 500L, callback);
        // Cancelled before any time passes, so after 1000 ms it is no longer scheduled and the
        // count is still 1.
        scheduler.cancel(4712);
        advance(1000);
        assertFalse(scheduler.isScheduled(4712));
        assertEquals(1, fired.get());
    }
}
