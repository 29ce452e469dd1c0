/*
 * Exercises the shared ThreadPool scheduler under Robolectric. Each test points
 * PushGlobals.appContext at the test application and starts the singleton pool. It then submits
 * ScheduledTask subclasses and registers TaskHandler instances that pick up BaseProtocol objects
 * queued with enqueueObject. The tests check three things: a delayed task runs no earlier than its
 * trigger time, and queued objects wait until the pool's receiver gets its broadcast; an exception
 * in beforeRun still lets a later wakeUp deliver a queued object; and a periodic async task that
 * pushes its own delay out runs once in half a second.
 */
package com.igexin.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.igexin.base.core.schedule.task.TaskHandler;
import com.igexin.codec.ThreadPool;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.core.PushGlobals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    @Test
    public void delayedTaskRunsWhenDueAndTheWakeBroadcastHandsOnWhatWasQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test sets the global context and calls start() on the singleton itself, since the
        // tests share one pool and may run in any order.
        PushGlobals.appContext = app;
        ThreadPool pool = ThreadPool.getInstance();
        pool.start();

        final CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the anonymous task write the run time back, because captured
        // locals must be effectively final.
        final long[] ranAt = new long[1];
        ScheduledTask task = new ScheduledTask() {
            @Override
            public void execute() {
                ranAt[0] = System.currentTimeMillis();
            }

            // after the run the loop hands on what is queued; counted once that is over
            @Override
            public void onComplete() {
                super.onComplete();
                ran.countDown();
            }
        };
        task.setDelay(400, TimeUnit.MILLISECONDS);
        // Read right after setDelay, so it holds the due time derived from the 400 ms delay; the
        // time captured in execute must be at least this.
        long due = task.triggerTime;
        assertTrue(pool.submit(task));
        // The 20-second bound only guards against a hang; await returns as soon as onComplete
        // counts down.
        assertTrue(ran.await(20, TimeUnit.SECONDS));
        assertTrue(ranAt[0] >= due);

        final AtomicReference<BaseProtocol> handed = new AtomicReference<BaseProtocol>();
        final CountDownLatch got = new CountDownLatch(1);
        assertTrue(pool.registerTask(new TaskHandler() {
            @Override
            public long getId() {
                return 7L;
            }

            @Override
            public boolean handle(BaseProtocol item) {
                // Returning false for any other id leaves items meant for handlers registered by
                // other tests on the same pool to them.
                if (item.getHandlerId() != 7L) {
                    return false;
                }
                handed.set(item);
                got.countDown();
                return true;
            }
        }));
        // addressed to this handler, so no other registered handler takes it
        BaseProtocol event = new BaseProtocol() {
            {
                handlerId = 7L;
            }
        };
        assertTrue(pool.enqueueObject(event));
        // Two hundred milliseconds with no delivery shows that enqueueObject alone does not hand
        // the object on.
        assertFalse(got.await(200, TimeUnit.MILLISECONDS));

        // the broadcast the scheduler registered for, as the system delivers it to its receiver
        pool.onReceive(app, new Intent(app.getPackageName()));
        assertTrue(got.await(20, TimeUnit.SECONDS));
        // Same instance, so the pool passed the queued object through unchanged.
        assertSame(event, handed.get());
    }

    @Test
    public void aTaskFailingBeforeItRunsDoesNotKeepTheLoopFromHandingOnMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        ThreadPool pool = ThreadPool.getInstance();
        pool.start();
        final CountDownLatch tried = new CountDownLatch(1);
        assertTrue(pool.submit(new ScheduledTask() {
            @Override
            public void beforeRun() {
                tried.countDown();
                // Throws before execute, so the task never does its work; the rest of the test
                // shows the loop outlives the failure.
                throw new IllegalStateException("not ready");
            }

            @Override
            public void execute() {
            }
        }));
        // The latch proves only that beforeRun was reached.
        assertTrue(tried.await(20, TimeUnit.SECONDS));

        final CountDownLatch got = new CountDownLatch(1);
        pool.registerTask(new TaskHandler() {
            @Override
            public long getId() {
                return 8L;
            }

            @Override
            public boolean handle(BaseProtocol item) {
                if (item.getHandlerId() != 8L) {
                    return false;
                }
                got.countDown();
                return true;
            }
        });
        pool.enqueueObject(new BaseProtocol() {
            {
                handlerId = 8L;
            }
        });
        // wakeUp is the trigger here, where the first test used the broadcast.
        pool.wakeUp();
        assertTrue(got.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void anAsyncPeriodicTaskWaitsForItsNextTimeInsteadOfRunningAgainAtOnce() throws Exception {
        PushGlobals.appContext = RuntimeEnvironment.getApplication();
        ThreadPool pool = ThreadPool.getInstance();
        pool.start();
        final AtomicInteger runs = new AtomicInteger();
        ScheduledTask task = new ScheduledTask() {
            {
                // Set in an initializer block because periodic is a field of ScheduledTask.
                periodic = true;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public void execute() {
                runs.incrementAndGet();
                // Moves the next run 60 seconds out, so within the 500 ms sleep the test expects
                // exactly one run.
                setDelay(60, TimeUnit.SECONDS);
            }
        };
        assertTrue(pool.submit(task));
        Thread.sleep(500);
        // Cancelled before the assertion so the 60-second rerun is not left on the shared pool.
        task.cancel();
        assertEquals(1, runs.get());
    }
}
