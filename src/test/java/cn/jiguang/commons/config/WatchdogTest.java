/*
 * Tests the timing helpers in the config package. A Watchdog runs one check as soon as its worker
 * looper idles, then one per interval until it is stopped. Through a listener, its start and stop
 * also start and stop the shared TimerController. Each priority of the thread pool runs its tasks.
 * Robolectric loopers are drained or advanced by hand so that each check can be counted at a known
 * moment.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {
    @Test
    public void watchdogChecksAtItsIntervalUntilStopped() {
        // an interval under 30 s is raised to 30 s
        Watchdog watchdog = new Watchdog(1000L, false);
        // The constructor has already clamped the 1000 ms request, before start is called.
        assertEquals(30000L, watchdog.interval);
        watchdog.start();
        // The main looper is drained before running is read, so any work that start queued there
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watchdog.running.get());
        // Draining the worker looper without moving the clock runs only what is due now, which is
        // the first check: count 1.
        shadowOf(watchdog.workerThread.getLooper()).idle();
        assertEquals(1, watchdog.checkCount.get());

        // Moving the worker clock by exactly one interval (30000 ms) brings the next check due:
        // count 1 becomes 2.
        shadowOf(watchdog.workerThread.getLooper()).idleFor(Duration.ofMillis(30000L));
        assertEquals(2, watchdog.checkCount.get());

        watchdog.stop();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(watchdog.workerThread.getLooper()).idle();
        assertFalse(watchdog.running.get());
        // Two more intervals pass after stop and the count stays at 2, which shows no further
        // check was left queued.
        shadowOf(watchdog.workerThread.getLooper()).idleFor(Duration.ofMillis(60000L));
        assertEquals(2, watchdog.checkCount.get());
    }

    @Test
    public void queueDispatchTellsTheListenerOfStartAndStop() throws Exception {
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        TimerController controller = TimerController.getInstance();
        // The controller is a process-wide singleton, so it is stopped first; otherwise the
        // running assertion could pass on an earlier test's start.
        controller.stop();
        Watchdog watchdog = new Watchdog(30000L, true);
        watchdog.setListener(new TimerListener(controller));
        watchdog.start();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(watchdog.workerThread.getLooper()).idle();
        // The listener's effect may land on another thread, so the test polls up to 500 × 10 ms =
        // 5 s instead of asserting at once.
        for (int i = 0; i < 500 && !controller.isRunning(); i++) Thread.sleep(10);
        assertTrue(controller.isRunning());
        watchdog.stop();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(watchdog.workerThread.getLooper()).idle();
        for (int i = 0; i < 500 && controller.isRunning(); i++) Thread.sleep(10);
        assertFalse(controller.isRunning());
    }

    @Test
    public void timerControllerStartsAndStopsOnce() {
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        TimerController controller = TimerController.getInstance();
        controller.start();
        // A second start must leave the controller running, and one stop is still enough to turn
        // it off.
        controller.start();
        assertTrue(controller.isRunning());
        controller.stop();
        assertFalse(controller.isRunning());
    }

    @Test
    public void poolRunsTasksOfEachPriority() throws Exception {
        // One count per priority value, so the latch opens only when a task of every priority has
        // run.
        final CountDownLatch latch = new CountDownLatch(TaskPriority.values().length);
        for (TaskPriority priority : TaskPriority.values()) {
            // execute returns true when it accepts a task.
            assertTrue(ThreadPoolManager.getInstance().execute(latch::countDown, priority));
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // A null task is refused with false rather than queued.
        assertFalse(ThreadPoolManager.getInstance().execute(null));
    }
}
